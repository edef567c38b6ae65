// A small working replacement of the sticker canvas library (not obtainable here), written from this app's calls:
// an image sticker, drawn with its tint colour and alpha.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import element.ElementInfo;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;
    private final int width;
    private final int height;
    private int tint;

    public DrawableSticker(Drawable drawable) {
        this(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public DrawableSticker(Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    void draw(Canvas canvas) {
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
    }

    /** Attaches the saved values and takes their tint. */
    @Override
    public void T(ElementInfo elementInfo) {
        super.T(elementInfo);
        f0(elementInfo.getColor());
    }

    public Drawable t() {
        return drawable;
    }

    public void e0(int alpha) {
        S(alpha);
    }

    public int b0() {
        return alpha;
    }

    /** Tint colour; 0 removes the tint. */
    public void f0(int color) {
        tint = color;
        if (color == 0) {
            drawable.mutate().clearColorFilter();
        } else {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public int c0() {
        return tint;
    }

    /**
     * The sticker's values as they are now on the canvas. Each call gives a fresh copy, so a copy
     * kept earlier (an undo snapshot) keeps the values of its time.
     */
    public ElementInfo v() {
        ElementInfo old = elementInfo == null ? new ElementInfo() : elementInfo;
        elementInfo = new ElementInfo(old.getTemplateId(), getLeft(), getTop(), Math.round(width * scale),
                Math.round(height * scale), rotation, 0f, "", old.getElementType(), K(), old.getType(), alpha,
                tint, 0, 0, 0, old.getPath(), "", 0, 0, "", "", "", null, null, 0);
        return elementInfo;
    }
}
