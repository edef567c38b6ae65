/*
 * Carries one template sticker between screens. DownloadActivity fills the public fields through
 * the empty constructor; writeToParcel and the Parcel constructor move the same eight strings in
 * the same order.
 */
package com.dalvizo.banner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker of a server template, every value as the server's JSON gives it (a String named
 * like its key). Positions and sizes are percentages of the canvas.
 */
public class Sticker_info implements Parcelable {
    /**
     * Holds a server-relative path. DownloadActivity fetches it from the server base plus "/" and
     * saves it under the name without "upload/sticker/".
     */
    public String st_image;
    public String st_x_pos;
    public String st_y_pos;
    public String st_width;
    public String st_height;
    public String st_rotation;
    public String st_order;
    public String st_field2;

    public Sticker_info() {
    }

    /**
     * These reads must stay in the same order as the writes in writeToParcel; moving one would
     * shift every later field.
     */
    protected Sticker_info(Parcel in) {
        st_image = in.readString();
        st_x_pos = in.readString();
        st_y_pos = in.readString();
        st_width = in.readString();
        st_height = in.readString();
        st_rotation = in.readString();
        st_order = in.readString();
        st_field2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(st_image);
        dest.writeString(st_x_pos);
        dest.writeString(st_y_pos);
        dest.writeString(st_width);
        dest.writeString(st_height);
        dest.writeString(st_rotation);
        dest.writeString(st_order);
        dest.writeString(st_field2);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs a public static CREATOR to rebuild instances, for example when a sticker
     * list is read back from intent extras.
     */
    public static final Creator<Sticker_info> CREATOR = new Creator<Sticker_info>() {
        @Override
        public Sticker_info createFromParcel(Parcel in) {
            return new Sticker_info(in);
        }

        @Override
        public Sticker_info[] newArray(int size) {
            return new Sticker_info[size];
        }
    };
}
