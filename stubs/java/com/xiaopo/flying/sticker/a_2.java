// A small working replacement of the sticker canvas library (not obtainable here), written from this app's calls:
// the background styles of the sticker view (StickerView.setBackgroundStyle).
package com.xiaopo.flying.sticker;

public final class a_2 {
    private a_2() {
    }

    public enum a_3 {
        /** A plain colour, set with setBgColor and setBgOpacity. */
        COLOR
    }
}
