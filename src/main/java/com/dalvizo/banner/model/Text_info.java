/*
 * Carries one text entry of a server template between Android components as a Parcelable. Every
 * field stays a String, so sizes, flags, positions and colours keep the server's text form, and
 * whoever reads them must parse them. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. CREATOR sends unparcelling to that constructor.
 */
package com.dalvizo.banner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text of a server template, every value as the server's JSON gives it (a String named like
 * its key). Positions and sizes are percentages of the canvas.
 */
public class Text_info implements Parcelable {
    public String txt_order;
    public String text;
    public String text_size;
    public String fontstyle;
    public String bold;
    public String italic;
    public String strick;
    public String underline;
    public String lockUnlock;
    public String txt_x_pos;
    public String txt_y_pos;
    public String txt_width;
    public String txt_height;
    public String txt_rotation;
    public String font_family;
    public String txt_color;
    public String shadow_color;
    public String shadow_progress;
    public String vertical_spacing;
    public String letter_spacing;
    public String alignment;

    /**
     * Leaves every field null; callers fill the public fields one by one.
     */
    public Text_info() {
    }

    /**
     * Must read the same fields in the same order as writeToParcel. The Parcel keeps no field
     * names, so adding or moving a field on only one side shifts every later value into the wrong
     * field.
     */
    protected Text_info(Parcel in) {
        txt_order = in.readString();
        text = in.readString();
        text_size = in.readString();
        fontstyle = in.readString();
        bold = in.readString();
        italic = in.readString();
        strick = in.readString();
        underline = in.readString();
        lockUnlock = in.readString();
        txt_x_pos = in.readString();
        txt_y_pos = in.readString();
        txt_width = in.readString();
        txt_height = in.readString();
        txt_rotation = in.readString();
        font_family = in.readString();
        txt_color = in.readString();
        shadow_color = in.readString();
        shadow_progress = in.readString();
        vertical_spacing = in.readString();
        letter_spacing = in.readString();
        alignment = in.readString();
    }

    /**
     * A null field is written as a null string and read back as null, so a missing JSON key
     * survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(txt_order);
        dest.writeString(text);
        dest.writeString(text_size);
        dest.writeString(fontstyle);
        dest.writeString(bold);
        dest.writeString(italic);
        dest.writeString(strick);
        dest.writeString(underline);
        dest.writeString(lockUnlock);
        dest.writeString(txt_x_pos);
        dest.writeString(txt_y_pos);
        dest.writeString(txt_width);
        dest.writeString(txt_height);
        dest.writeString(txt_rotation);
        dest.writeString(font_family);
        dest.writeString(txt_color);
        dest.writeString(shadow_color);
        dest.writeString(shadow_progress);
        dest.writeString(vertical_spacing);
        dest.writeString(letter_spacing);
        dest.writeString(alignment);
    }

    /**
     * No field is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this exact name: the framework looks it up to rebuild single instances and
     * arrays.
     */
    public static final Creator<Text_info> CREATOR = new Creator<Text_info>() {
        @Override
        public Text_info createFromParcel(Parcel in) {
            return new Text_info(in);
        }

        @Override
        public Text_info[] newArray(int size) {
            return new Text_info[size];
        }
    };
}
