package listener;

/**
 * Colour changes for the selected text and sticker.
 */
public interface ColorChangeListener {
    void applyTextColor(int value);

    void applyStickerColorFilter(int color);
}
