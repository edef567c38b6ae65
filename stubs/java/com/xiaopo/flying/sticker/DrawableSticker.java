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
    public void setElementInfo(ElementInfo elementInfo) {
        super.setElementInfo(elementInfo);
        setTintColor(elementInfo.getColor());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setOpacity(int alpha) {
        setAlpha(alpha);
    }

    public int getOpacity() {
        return alpha;
    }

    /** Tint colour; 0 removes the tint. */
    public void setTintColor(int color) {
        tint = color;
        if (color == 0) {
            drawable.mutate().clearColorFilter();
        } else {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public int getTintColor() {
        return tint;
    }

    /**
     * The sticker's values as they are now on the canvas. Each call gives a fresh copy, so a copy
     * kept earlier (an undo snapshot) keeps the values of its time.
     */
    public ElementInfo getElementInfo() {
        ElementInfo old = elementInfo == null ? new ElementInfo() : elementInfo;
        elementInfo = new ElementInfo(old.getTemplateId(), getLeft(), getTop(), Math.round(width * scale),
                Math.round(height * scale), rotation, 0f, "", old.getElementType(), getOrder(), old.getType(), alpha,
                tint, 0, 0, 0, old.getPath(), "", 0, 0, "", "", "", null, null, 0);
        return elementInfo;
    }
}
