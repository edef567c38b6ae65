package app.crop;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder shown while a poster thumbnail loads; its shade changes with the position, so
 * neighbouring cells can be told apart before their images arrive.
 */
public final class PositionSignature {
    private static final int[] SHADES = {0xFFE0E0E0, 0xFFEEEEEE, 0xFFD6D6D6};

    private PositionSignature() {
    }

    public static Drawable forPosition(int position) {
        return new ColorDrawable(SHADES[position % SHADES.length]);
    }
}
