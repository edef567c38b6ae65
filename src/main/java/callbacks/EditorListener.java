package callbacks;

/**
 * What the effect panel (LayerPanel) asks of the editor: show the overlay effect of that drawable
 * name, change its alpha, or remove it.
 */
public interface EditorListener {
    void onBackgroundSelected(String name);

    void onEffectAlphaChanged(int alpha);

    void resetBackgroundEffect();
}
