package utils;

/**
 * Decode sizing for large images.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The largest power of two that, dividing both sides, keeps the smaller side at or above
     * reqSize (1 when the image is already small enough).
     */
    public static int calculateInSampleSize(int width, int height, int reqSize) {
        int inSampleSize = 1;
        int smaller = Math.min(width, height);
        while (reqSize > 0 && smaller / (inSampleSize * 2) >= reqSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
