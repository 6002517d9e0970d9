/*
 * Tests of MediaViewModel's selected list. Deselecting a middle item must renumber the rest
 * without gaps. replaceItem must put an edited item into the slot of the item with the same path,
 * keeping the list size.
 */
package com.lorvevex.videoeditor.videomaker.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaViewModelTest {

    private static DataVideoObj item(String path) {
        DataVideoObj obj = new DataVideoObj();
        obj.setIconResource(path);
        return obj;
    }

    @Test
    public void deselectingKeepsSelectionNumbersContiguous() {
        MediaViewModel model = new MediaViewModel();
        DataVideoObj a = item("/a.jpg"), b = item("/b.jpg"), c = item("/c.mp4");
        model.setItemSelected(true, a);
        model.setItemSelected(true, b);
        model.setItemSelected(true, c);

        // Selecting a, b and c numbers them in order. Dropping b must keep a at 1, and c, selected
        // third, must become 2.
        model.setItemSelected(false, b);

        List<DataVideoObj> selected = model.selectedItems.getValue();
        assertEquals(2, selected.size());
        assertEquals(1, a.getIndexNumber());
        assertEquals(2, c.getIndexNumber());
    }

    @Test
    public void trimmedItemReplacesTheSameFileInPlace() {
        MediaViewModel model = new MediaViewModel();
        model.setItemSelected(true, item("/a.mp4"));
        model.setItemSelected(true, item("/b.mp4"));
        // This is a new object with the same path as the first item and a 500..1500 range. It must
        // take index 0 itself rather than be appended.
        DataVideoObj trimmed = item("/a.mp4");
        trimmed.setStartTime(500);
        trimmed.setEndTime(1500);

        model.replaceItem(trimmed);

        List<DataVideoObj> selected = model.selectedItems.getValue();
        assertEquals(2, selected.size());
        assertSame(trimmed, selected.get(0));
    }
}
