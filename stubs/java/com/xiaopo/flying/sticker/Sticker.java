// A small working replacement of the sticker canvas library (not obtainable here), written from this app's calls:
// one item on the sticker canvas, placed by its centre, scale and rotation, drawn with its alpha.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

import element.ElementInfo;

public abstract class Sticker {
    /** The layer order as the editor last wrote it. */
    public int zIndex;
    /** Locked: the editor keeps the text spacing of such a sticker as loaded. */
    public boolean locked;
    ElementInfo elementInfo;
    float centerX;
    float centerY;
    float scale = 1f;
    float rotation;
    int alpha = 255;
    private int order;
    private final Matrix matrix = new Matrix();
    private final float[] point = new float[2];

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker in its own box, (0, 0) to (getWidth(), getHeight()). */
    abstract void draw(Canvas canvas);

    /** The layer order. */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setElementInfo(ElementInfo elementInfo) {
        this.elementInfo = elementInfo;
    }

    /** Alpha, 0 to 255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Rotation in degrees. */
    public float getRotation() {
        return rotation;
    }

    void setRotation(float degrees) {
        rotation = ((degrees % 360f) + 360f) % 360f;
    }

    /** Places the sticker so that its scaled, unrotated box starts at (left, top). */
    void setPosition(float left, float top) {
        centerX = left + getWidth() * scale / 2f;
        centerY = top + getHeight() * scale / 2f;
    }

    float getLeft() {
        return centerX - getWidth() * scale / 2f;
    }

    float getTop() {
        return centerY - getHeight() * scale / 2f;
    }

    Matrix getMatrix() {
        matrix.reset();
        matrix.postTranslate(-getWidth() / 2f, -getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        getMatrix().invert(inverse);
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
