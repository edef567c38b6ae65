package utils;

import android.graphics.Bitmap;

/**
 * Bitmap scaling for the editor.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Scales the bitmap to the given height and width (in that order, as the editor passes its
     * canvas size). Gives null when either is not positive.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int height, int width) {
        if (height <= 0 || width <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
