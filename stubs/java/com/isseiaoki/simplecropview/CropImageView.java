// Stands in for the SimpleCropView library (not obtainable here): shows an image with a crop frame of the chosen
// ratio (the largest such rect centred in the image), rotates it, crops the framed part and saves a bitmap.
// Only the members the app calls, under the names it calls them by; work runs through RxJava 2.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Shows an image under a crop frame, rotates it, crops the framed part from the source uri and
 * writes bitmaps through RxJava 2. Unlike SimpleCropView, this stub handles no touches, so the
 * user can never move or resize the frame. The frame stays at the largest rect of the mode's ratio
 * centred in the image, or at the rect passed to initialFrameRect, clamped to the image.
 */
public class CropImageView extends AppCompatImageView {

    public enum CropMode {
        FIT_IMAGE, RATIO_4_3, RATIO_3_4, SQUARE, RATIO_16_9, RATIO_9_16, FREE, CUSTOM, CIRCLE, CIRCLE_SQUARE
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /** The longest side of the shown image when a thumbnail is asked for. */
    private static final int THUMBNAIL_SIZE = 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CropMode cropMode = CropMode.SQUARE;
    private int customRatioX = 1;
    private int customRatioY = 1;
    private Uri sourceUri;
    /** Size of the full image in its current rotation. */
    private int actualWidth;
    private int actualHeight;
    private int rotation;
    /** The frame in full-image pixels of the current rotation. */
    private RectF actualFrame;

    /**
     * Only the attribute set is passed to the superclass. Unlike the library, this stub reads none
     * of its own XML attributes, such as crop mode or colours, so these must be set in code.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.customRatioX = ratioX;
        this.customRatioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    public void rotateImage(RotateDegrees degrees) {
        Bitmap shown = getBitmap();
        if (shown == null) {
            return;
        }
        rotation = ((rotation + degrees.degrees) % 360 + 360) % 360;
        setImageBitmap(rotate(shown, degrees.degrees));
        int width = actualWidth;
        actualWidth = actualHeight;
        actualHeight = width;
        resetFrame();
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(bitmap);
    }

    public RectF getActualCropRect() {
        return actualFrame == null ? null : new RectF(actualFrame);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    private Bitmap getBitmap() {
        return getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    /** The largest rect of the mode's ratio, centred in the image. */
    private void resetFrame() {
        if (actualWidth <= 0 || actualHeight <= 0) {
            return;
        }
        float ratioX;
        float ratioY;
        switch (cropMode) {
            case RATIO_4_3: ratioX = 4; ratioY = 3; break;
            case RATIO_3_4: ratioX = 3; ratioY = 4; break;
            case RATIO_16_9: ratioX = 16; ratioY = 9; break;
            case RATIO_9_16: ratioX = 9; ratioY = 16; break;
            case CUSTOM: ratioX = customRatioX; ratioY = customRatioY; break;
            case SQUARE: case CIRCLE: case CIRCLE_SQUARE: ratioX = 1; ratioY = 1; break;
            default: ratioX = actualWidth; ratioY = actualHeight; break;
        }
        float width = actualWidth;
        float height = width * ratioY / ratioX;
        if (height > actualHeight) {
            height = actualHeight;
            width = height * ratioX / ratioY;
        }
        float left = (actualWidth - width) / 2f;
        float top = (actualHeight - height) / 2f;
        actualFrame = new RectF(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = getBitmap();
        if (shown == null || actualFrame == null || actualWidth <= 0) {
            return;
        }
        Matrix toView = new Matrix(getImageMatrix());
        toView.postTranslate(getPaddingLeft(), getPaddingTop());
        RectF image = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        toView.mapRect(image);
        float scale = shown.getWidth() / (float) actualWidth;
        RectF frame = new RectF(actualFrame.left * scale, actualFrame.top * scale,
                actualFrame.right * scale, actualFrame.bottom * scale);
        toView.mapRect(frame);
        boolean circle = cropMode == CropMode.CIRCLE || cropMode == CropMode.CIRCLE_SQUARE;
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        if (circle) {
            outside.addOval(frame, Path.Direction.CW);
        } else {
            outside.addRect(frame, Path.Direction.CW);
        }
        canvas.drawPath(outside, overlayPaint);
        canvas.drawRect(frame, framePaint);
        if (circle) {
            canvas.drawOval(frame, framePaint);
        }
    }

    private BitmapFactory.Options readBounds(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode " + uri);
        }
        return bounds;
    }

    /** maxSide 0 decodes the full image; otherwise the image is halved until its longest side fits. */
    private Bitmap decode(Uri uri, BitmapFactory.Options bounds, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxSide > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public class LoadRequest {
        private final Uri uri;
        private boolean useThumbnail;
        private RectF initialFrameRect;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest useThumbnail(boolean useThumbnail) {
            this.useThumbnail = useThumbnail;
            return this;
        }

        public LoadRequest initialFrameRect(RectF initialFrameRect) {
            this.initialFrameRect = initialFrameRect;
            return this;
        }

        /** Decodes on the subscribing thread, then shows the image on the main thread. */
        public Completable executeAsCompletable() {
            return Completable.create(emitter -> {
                BitmapFactory.Options bounds = readBounds(uri);
                Bitmap bitmap = decode(uri, bounds, useThumbnail ? THUMBNAIL_SIZE : 0);
                mainHandler.post(() -> {
                    sourceUri = uri;
                    rotation = 0;
                    actualWidth = bounds.outWidth;
                    actualHeight = bounds.outHeight;
                    setImageBitmap(bitmap);
                    resetFrame();
                    if (initialFrameRect != null) {
                        actualFrame = new RectF(Math.max(0, initialFrameRect.left), Math.max(0, initialFrameRect.top),
                                Math.min(actualWidth, initialFrameRect.right), Math.min(actualHeight, initialFrameRect.bottom));
                        invalidate();
                    }
                    emitter.onComplete();
                });
            });
        }
    }

    /** The framed part of the full image in its current rotation. */
    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public Single<Bitmap> executeAsSingle() {
            final RectF frame = getActualCropRect();
            final int degrees = rotation;
            final boolean circle = cropMode == CropMode.CIRCLE;
            return Single.fromCallable(() -> {
                if (frame == null) {
                    throw new IllegalStateException("No image loaded");
                }
                Bitmap full = rotate(decode(uri, readBounds(uri), 0), degrees);
                int left = Math.max(0, Math.round(frame.left));
                int top = Math.max(0, Math.round(frame.top));
                int width = Math.max(1, Math.min(full.getWidth() - left, Math.round(frame.width())));
                int height = Math.max(1, Math.min(full.getHeight() - top, Math.round(frame.height())));
                Bitmap cropped = Bitmap.createBitmap(full, left, top, width, height);
                if (!circle) {
                    return cropped;
                }
                Bitmap round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(round).drawOval(new RectF(0, 0, width, height), paint);
                return round;
            });
        }
    }

    /** Writes the bitmap to the uri and emits it. */
    public class SaveRequest {
        private final Bitmap bitmap;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Single<Uri> executeAsSingle(Uri uri) {
            return Single.fromCallable(() -> {
                try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                    if (out == null || !bitmap.compress(format, 100, out)) {
                        throw new IOException("Cannot write " + uri);
                    }
                }
                return uri;
            });
        }
    }
}
