/*
 * Loads device images and videos into DataVideoObj lists, publishes them through LiveData and
 * tracks the user's ordered selection. loadImages and loadVideos each sort their own list newest
 * first, publish it and append it to allItems. sortAndPublishAll re-sorts that combined list, so
 * it belongs after both loads. Selected items carry a 1-based indexNumber that stays gapless as
 * items are removed. Every selection change republishes the same selectedList instance, so
 * observers hold a reference to live, mutable state, and LiveData's setValue must be called on the
 * main thread.
 */
package com.lorvevex.videoeditor.videomaker.viewmodel;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.helper.VideoUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.model.ImageModel;
import com.lorvevex.videoeditor.videomaker.model.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaViewModel extends ViewModel {

    /**
     * Always set to selectedList itself, never to a copy.
     */
    public MutableLiveData<List<DataVideoObj>> selectedItems = new MutableLiveData<>();
    private List<DataVideoObj> selectedList = new ArrayList<>();
    /**
     * Each load call appends to this list, so loading the same media twice adds those items twice.
     */
    private List<DataVideoObj> allItems = new ArrayList<>();
    public MutableLiveData<List<DataVideoObj>> imageItems = new MutableLiveData<>();
    public MutableLiveData<List<DataVideoObj>> videoItems = new MutableLiveData<>();
    public MutableLiveData<List<DataVideoObj>> sortedItems = new MutableLiveData<>();

    /**
     * Keeps positions gapless: with indexes 1, 2, 3, removing the item at 2 turns 3 into 2, and
     * the item at 1 keeps its index.
     */
    private void decrementIndexesAbove(DataVideoObj deselectedItem) {
        for (DataVideoObj item : selectedList) {
            if (item.getIndexNumber() > deselectedItem.getIndexNumber()) {
                item.setIndexNumber(item.getIndexNumber() - 1);
            }
        }
    }

    private void logItems() {
        for (DataVideoObj item : selectedList) {
            Logger.error("ttt", "showData: " + item.toDebugString());
        }
    }

    // Newest first by date added
    private void sortNewestFirst(List<DataVideoObj> list) {
        Collections.sort(list, (obj1, obj2) -> {
            // Dates are truncated to dateAdded / 1000 as an int, so values in the same
            // thousand-block compare equal, and Collections.sort, being stable, keeps their
            // earlier order.
            int date1 = (int) (obj1.getDateAdded() / 1000);
            int date2 = (int) (obj2.getDateAdded() / 1000);
            return Integer.compare(date2, date1);
        });
    }

    public void sortAndPublishAll() {
        sortNewestFirst(allItems);
        for (DataVideoObj item : allItems) {
            Logger.error("ttt", "showData: " + item.toDebugString());
        }
        // Publishes allItems itself, so later loads also change what observers already received.
        sortedItems.setValue(allItems);
    }

    public void loadImages(Context context) {
        List<ImageModel> imageModels = VideoUtils.getImages(context);
        List<DataVideoObj> imageList = new ArrayList<>();
        for (ImageModel image : imageModels) {
            DataVideoObj data = new DataVideoObj();
            data.setIconResource(image.getImagePath());
            data.setDateAdded(image.getDateAdded());
            // Image Uris are built from the file path, while video Uris come straight from the
            // video model.
            data.setUri(Uri.fromFile(new File(image.getImagePath())));
            data.setType(image.getType());
            imageList.add(data);
        }
        sortNewestFirst(imageList);
        imageItems.setValue(imageList);
        allItems.addAll(imageList);
    }

    public void loadVideos(Context context) {
        List<VideoModel> videoModels = VideoUtils.getVideosFromMediaStore(context);
        List<DataVideoObj> videoList = new ArrayList<>();
        for (VideoModel video : videoModels) {
            DataVideoObj data = new DataVideoObj();
            data.setIconResource(video.getPath());
            data.setName(video.getVideoTitle());
            data.setDuration(video.getVideoDuration());
            data.setDateAdded(video.getDateAdded());
            data.setUri(video.getVideoUri());
            data.setType(video.getType());
            data.setDurationLong(video.getNumberDuration());
            videoList.add(data);
        }
        sortNewestFirst(videoList);
        videoItems.setValue(videoList);
        allItems.addAll(videoList);
    }

    public void removeItem(DataVideoObj item) {
        decrementIndexesAbove(item);
        // The removal uses the equals generated by Lombok's @Data, which compares every field
        // including indexNumber, so the argument must match the stored item field for field.
        selectedList.remove(item);
        logItems();
        selectedItems.setValue(selectedList);
    }

    public void setItemSelected(boolean isSelected, DataVideoObj obj) {
        if (isSelected) {
            // A new selection goes to the end, so with two items selected it gets index 3.
            obj.setIndexNumber(selectedList.size() + 1);
            selectedList.add(obj);
            logItems();
            selectedItems.setValue(selectedList);
        } else {
            decrementIndexesAbove(obj);
            selectedList.remove(obj);
            logItems();
            selectedItems.setValue(selectedList);
            // Only deselection touches the flag; the select branch leaves isSelected as the caller
            // set it.
            obj.setSelected(false);
        }
    }

    public void replaceItem(DataVideoObj imageItem) {
        for (DataVideoObj item : selectedList) {
            // Items are matched by iconResource, the media path, and the replacement takes the old
            // item's list position but keeps its own indexNumber.
            if (item.getIconResource().equals(imageItem.getIconResource())) {
                int index = selectedList.indexOf(item);
                selectedList.remove(item);
                selectedList.add(index, imageItem);
                // Stopping right after changing the list keeps the for-each loop from reading a
                // list it has just changed, which would throw ConcurrentModificationException.
                break;
            }
        }
        logItems();
        selectedItems.setValue(selectedList);
    }
}
