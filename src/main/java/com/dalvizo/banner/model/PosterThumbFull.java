package com.dalvizo.banner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One poster of a category as the poster server lists it: its id, the absolute URL of its
 * thumbnail and its width:height ratio ("1:1"). Parcelable because the category grid receives
 * the list as a fragment argument.
 */
public final class PosterThumbFull implements Parcelable {
    private final int post_id;
    private final String post_thumb;
    private final String ratio;

    public PosterThumbFull(int post_id, String post_thumb, String ratio) {
        this.post_id = post_id;
        this.post_thumb = post_thumb;
        this.ratio = ratio;
    }

    private PosterThumbFull(Parcel in) {
        this(in.readInt(), in.readString(), in.readString());
    }

    public int getPost_id() {
        return post_id;
    }

    public String getPost_thumb() {
        return post_thumb;
    }

    public String getRatio() {
        return ratio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(post_id);
        dest.writeString(post_thumb);
        dest.writeString(ratio);
    }

    public static final Creator<PosterThumbFull> CREATOR = new Creator<PosterThumbFull>() {
        @Override
        public PosterThumbFull createFromParcel(Parcel in) {
            return new PosterThumbFull(in);
        }

        @Override
        public PosterThumbFull[] newArray(int size) {
            return new PosterThumbFull[size];
        }
    };
}
