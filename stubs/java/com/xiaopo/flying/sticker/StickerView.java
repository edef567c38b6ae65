// A small working replacement of the sticker canvas library (not obtainable here), written from this app's calls:
// the canvas. It draws its background colour, its child views (the background image), the overlay effect, its
// stickers in z-order, a grid and the selection frame; a finger selects, drags, scales and rotates stickers, and
// the listener hears what happened.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    /** How the background is filled. */
    public enum BackgroundStyle {
        /** A plain colour, set with setBgColor and setBgOpacity. */
        COLOR
    }

    /** What happens to the stickers. */
    public interface OnStickerOperationListener {
        /** Added. */
        void onStickerAdded(Sticker sticker);

        /** Dragged by a finger, on release. */
        void onStickerDragFinished(Sticker sticker);

        /** Scaled or rotated by two fingers, on release. */
        void onStickerZoomFinished(Sticker sticker);

        /** Double-tapped. */
        void onStickerDoubleTapped(Sticker sticker);

        /** Changed in place (replace). */
        void onStickerReplaced(Sticker sticker);

        /** Deleted. */
        void onStickerDeleted(Sticker sticker);

        /** A touch that hit no sticker. */
        void onNoStickerTouched();

        /** Not reported by this canvas. */
        void onStickerFlipped(Sticker sticker);

        /** Tapped. */
        void onStickerClicked(Sticker sticker);

        /** Touched down. */
        void onStickerTouchedDown(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean gridShow;
    private boolean showBorder;
    private boolean dispatchToChild;
    private boolean effect;
    private Bitmap effectBitmap;
    private int effectAlpha = 255;
    private BackgroundStyle backgroundStyle;
    private int bgColor;
    private int bgOpacity = 255;
    // The size the canvas was first laid out at: stickers keep their places in it, and a later size
    // (the HD save) draws them in proportion.
    private float designWidth, designHeight;
    // Touch state
    private float downX, downY, lastX, lastY;
    private boolean moved, twoFingers;
    private float startDistance, startAngle, startScale, startRotation;
    private Sticker lastTapped;
    private long lastTapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The stickers, bottom first. */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds the sticker at the given layer, centred and shrunk to at most half the canvas, and selects it. */
    public void addSticker(Sticker sticker, int position) {
        if (designWidth > 0 && designHeight > 0) {
            sticker.scale = Math.min(1f, Math.min(designWidth / 2f / sticker.getWidth(), designHeight / 2f / sticker.getHeight()));
        }
        sticker.centerX = designWidth / 2f;
        sticker.centerY = designHeight / 2f;
        stickers.add(Math.max(0, Math.min(position, stickers.size())), sticker);
        added(sticker);
    }

    public void addSticker(Sticker sticker) {
        addSticker(sticker, stickers.size());
    }

    /**
     * Adds the sticker on top at a stored place: left and top in pixels of a canvas of the given
     * size (the caller passes this view's size), rotation in degrees. The id and the last flag
     * are not used by this canvas.
     */
    public void addStickerAt(Sticker sticker, int order, float canvasWidth, float canvasHeight, float left, float top, int id,
            float rotation, boolean refit) {
        sticker.setOrder(order);
        sticker.setRotation(rotation);
        sticker.setPosition(left, top);
        stickers.add(sticker);
        added(sticker);
    }

    private void added(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
        if (listener != null) listener.onStickerAdded(sticker);
    }

    /** Puts the sticker in the place of the current one (or keeps it there) after a change. */
    public void replace(Sticker sticker) {
        Sticker old = currentSticker;
        if (old == null) return;
        if (old != sticker) {
            sticker.centerX = old.centerX;
            sticker.centerY = old.centerY;
            sticker.scale = old.scale;
            sticker.rotation = old.rotation;
            stickers.set(stickers.indexOf(old), sticker);
            currentSticker = sticker;
        }
        invalidate();
        if (listener != null) listener.onStickerReplaced(sticker);
    }

    public void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        if (sticker == null) return;
        stickers.remove(sticker);
        currentSticker = null;
        invalidate();
        if (listener != null) listener.onStickerDeleted(sticker);
    }

    /** Deselects. */
    public void deselect() {
        currentSticker = null;
        invalidate();
    }

    /** Moves the current sticker, or the background views when none is selected. */
    public void move(float dx, float dy) {
        if (currentSticker != null) {
            currentSticker.centerX += dx;
            currentSticker.centerY += dy;
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setTranslationX(child.getTranslationX() + dx);
                child.setTranslationY(child.getTranslationY() + dy);
            }
        }
        invalidate();
    }

    /** Sets the current sticker's rotation in degrees. */
    public void setCurrentStickerRotation(float degrees) {
        if (currentSticker != null) currentSticker.setRotation(degrees);
        invalidate();
    }

    /** Zooms the current sticker in (true) or out (false) one step. */
    public void zoomCurrentSticker(boolean zoomIn) {
        if (currentSticker != null) currentSticker.scale *= zoomIn ? 1.05f : 1f / 1.05f;
        invalidate();
    }

    public boolean isGridShow() {
        return gridShow;
    }

    public void setGridShow(boolean show) {
        gridShow = show;
        invalidate();
    }

    /** Locked: touch changes nothing. */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Shows a frame around the selected sticker. */
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** True lets the child views have the touches; false keeps them for the stickers. */
    public void setDispatchToChild(boolean dispatchToChild) {
        this.dispatchToChild = dispatchToChild;
    }

    public boolean getEffect() {
        return effect;
    }

    public void setEffect(boolean effect) {
        this.effect = effect;
    }

    public void setBackgroundEffect(Bitmap bitmap) {
        effectBitmap = bitmap;
    }

    public void setBackgroundEffectAlpha(int alpha) {
        effectAlpha = alpha;
    }

    public void setBackgroundStyle(BackgroundStyle style) {
        backgroundStyle = style;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setBgOpacity(int opacity) {
        bgOpacity = opacity;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (designWidth == 0) {
            designWidth = width;
            designHeight = height;
        } else if (oldWidth > 0 && oldHeight > 0) {
            // The background views fill the canvas; their moves keep in proportion too.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setTranslationX(child.getTranslationX() * width / oldWidth);
                child.setTranslationY(child.getTranslationY() * height / oldHeight);
            }
        }
    }

    private float scaleX() {
        return designWidth > 0 ? getWidth() / designWidth : 1f;
    }

    private float scaleY() {
        return designHeight > 0 ? getHeight() / designHeight : 1f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The child views (the background images) lie under the colour, the effect and the stickers.
        super.dispatchDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (backgroundStyle == BackgroundStyle.COLOR) {
            paint.setColor(bgColor);
            paint.setAlpha(bgOpacity);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (effect && effectBitmap != null) {
            paint.setAlpha(effectAlpha);
            canvas.drawBitmap(effectBitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        int scaled = canvas.save();
        canvas.scale(scaleX(), scaleY());
        for (Sticker sticker : stickers) {
            int count = canvas.save();
            canvas.concat(sticker.getMatrix());
            if (sticker.alpha < 255) canvas.saveLayerAlpha(null, sticker.alpha);
            sticker.draw(canvas);
            canvas.restoreToCount(count);
        }
        canvas.restoreToCount(scaled);
        // Grey shows on light and dark backgrounds alike.
        paint.setColor(0xFF808080);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        if (gridShow) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), paint);
                canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, paint);
            }
        }
        if (showBorder && currentSticker != null) {
            float w = currentSticker.getWidth();
            float h = currentSticker.getHeight();
            float[] corners = {0, 0, w, 0, w, 0, w, h, w, h, 0, h, 0, h, 0, 0};
            currentSticker.getMatrix().mapPoints(corners);
            for (int i = 0; i < corners.length; i += 2) {
                corners[i] *= scaleX();
                corners[i + 1] *= scaleY();
            }
            canvas.drawLines(corners, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !dispatchToChild;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        float x = event.getX() / scaleX();
        float y = event.getY() / scaleY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                twoFingers = false;
                currentSticker = null;
                for (int i = stickers.size() - 1; i >= 0 && currentSticker == null; i--) {
                    if (stickers.get(i).contains(x, y)) currentSticker = stickers.get(i);
                }
                invalidate();
                if (listener != null) {
                    if (currentSticker != null) listener.onStickerTouchedDown(currentSticker);
                    else listener.onNoStickerTouched();
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker != null && event.getPointerCount() == 2) {
                    twoFingers = true;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startScale = currentSticker.scale;
                    startRotation = currentSticker.rotation;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) return true;
                if (twoFingers) {
                    if (event.getPointerCount() < 2) return true;
                    if (startDistance > 0) currentSticker.scale = startScale * distance(event) / startDistance;
                    currentSticker.setRotation(startRotation + angle(event) - startAngle);
                } else {
                    if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) return true;
                    moved = true;
                    currentSticker.centerX += x - lastX;
                    currentSticker.centerY += y - lastY;
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                Sticker sticker = currentSticker;
                if (sticker == null || listener == null) return true;
                if (twoFingers) {
                    listener.onStickerZoomFinished(sticker);
                } else if (moved) {
                    listener.onStickerDragFinished(sticker);
                } else if (sticker == lastTapped && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapped = null;
                    listener.onStickerDoubleTapped(sticker);
                } else {
                    lastTapped = sticker;
                    lastTapTime = event.getEventTime();
                    listener.onStickerClicked(sticker);
                }
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
