package listener;

/**
 * Colour and opacity changes for the selected sticker.
 */
public interface ColorChangeListener {
    void applyStickerOpacity(int value);

    void applyStickerColorFilter(int color);
}
