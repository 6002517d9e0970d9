/*
 * Holds one image or video entry for the media picker and passes it between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the same twelve fields in the
 * same order, and CREATOR rebuilds instances through that constructor. clone copies every field
 * through the full constructor. durationLong is read as milliseconds by getFormattedDuration, and
 * startTime and endTime start at -1 unless a constructor or setter sets them.
 */
package com.lorvevex.videoeditor.videomaker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;

import lombok.Data;

@Data
public class DataVideoObj implements Parcelable {
    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.iconResource);
        dest.writeString(this.dateTimeCreated);
        dest.writeString(this.duration);
        // The boolean goes out as one byte, 1 or 0, and comes back as true for any nonzero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.indexNumber);
        // The Uri is written as a Parcelable, so the reader has to supply Uri's class loader.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.type);
        dest.writeLong(this.durationLong);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.dateAdded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String name;
    private String iconResource;
    private String dateTimeCreated;
    private String duration;
    private boolean isSelected = false;
    private int indexNumber = 0;
    private Uri uri;
    private String type;
    private long durationLong;
    /**
     * startTime and endTime are -1 here, but the no-argument constructor keeps them at -1 and the
     * other constructors overwrite them.
     */
    private long startTime = -1;
    private long endTime = -1;
    private long dateAdded;

    public DataVideoObj(String name, String iconResource, String dateTimeCreated, String duration, boolean isSelected,
                        int indexNumber, Uri uri, String type, long durationLong, long startTime, long endTime, long dateAdded
    ) {
        this.name = name;
        this.iconResource = iconResource;
        this.dateTimeCreated = dateTimeCreated;
        this.duration = duration;
        this.isSelected = isSelected;
        this.indexNumber = indexNumber;
        this.uri = uri;
        this.type = type;
        this.durationLong = durationLong;
        this.startTime = startTime;
        this.endTime = endTime;
        this.dateAdded = dateAdded;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected DataVideoObj(Parcel in) {
        this.name = in.readString();
        this.iconResource = in.readString();
        this.dateTimeCreated = in.readString();
        this.duration = in.readString();
        this.isSelected = in.readByte() != 0;
        this.indexNumber = in.readInt();
        // The Uri's class loader is needed to recreate the object written by writeParcelable.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.type = in.readString();
        this.durationLong = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.dateAdded = in.readLong();
    }

    public DataVideoObj() {
    }

    /**
     * Shallow copy: the Uri reference is shared.
     */
    @NonNull
    @Override
    public DataVideoObj clone() {
        return new DataVideoObj(name,
                iconResource,
                dateTimeCreated,
                duration,
                isSelected,
                indexNumber,
                uri,
                type,
                durationLong,
                startTime,
                endTime,
                dateAdded);
    }

    public String toDebugString() {
        return "VideoObj : selected = " + isSelected + "; index= " + indexNumber + ";createDate:" + dateAdded
                + ";startTime:" + startTime + ";endTime:" + endTime;
    }

    /**
     * Android uses this to unparcel single objects and to size arrays for parcelled lists.
     */
    public static final Creator<DataVideoObj> CREATOR = new Creator<DataVideoObj>() {
        @Override
        public DataVideoObj createFromParcel(Parcel source) {
            return new DataVideoObj(source);
        }

        @Override
        public DataVideoObj[] newArray(int size) {
            return new DataVideoObj[size];
        }
    };

    /**
     * Whole seconds are split into minutes and seconds; 125000 ms gives 125 s and prints "02:05".
     * Minutes are not capped, so 3725000 ms prints "62:05".
     */
    public String getFormattedDuration() {
        return String.format(Locale.getDefault(), "%02d:%02d",
                (durationLong / 1000) / 60,
                (durationLong / 1000) % 60);
    }
}
