/*
 * Holds one bitmap together with its centre, size, type, layer, scale, rotation and opacity, and
 * can be copied with clone or sent through a Parcel. writeToParcel and the Parcel constructor
 * handle the fields in the same order, and CREATOR lets Android rebuild instances through that
 * constructor.
 */
package com.lorvevex.videoeditor.videomaker.video.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Decor implements Parcelable, Cloneable {
    /**
     * The default of 1 applies only to instances built by other constructors; the Parcel
     * constructor overwrites it.
     */
    private float scale = 1.0f;
    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float width;
    private float height;
    private int type;
    /**
     * 图层级别
     */
    private int layer;
    private float rotation;
    private float opacity;

    public static final Creator<Decor> CREATOR = new Creator<Decor>() {
        @Override
        public Decor createFromParcel(Parcel in) {
            return new Decor(in);
        }

        @Override
        public Decor[] newArray(int size) {
            return new Decor[size];
        }
    };

    /**
     * Reads must follow writeToParcel field by field; swapping two reads of the same type, such as
     * width and height, would mix the values without any error.
     */
    protected Decor(Parcel in) {
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        centerX = in.readFloat();
        centerY = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        type = in.readInt();
        layer = in.readInt();
        scale = in.readFloat();
        rotation = in.readFloat();
        opacity = in.readFloat();
    }

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone and the original share the same
            // Bitmap object.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Callers get null if cloning is refused, so a clone result needs a null check before
            // use.
            return null;
        }
    }

    @Override
    public int describeContents() {
        // Zero reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bitmap goes first, written through its own Parcelable form, so the reader must take
        // it first as well.
        dest.writeParcelable(bitmap, flags);
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(type);
        dest.writeInt(layer);
        dest.writeFloat(scale);
        dest.writeFloat(rotation);
        dest.writeFloat(opacity);
    }
}
