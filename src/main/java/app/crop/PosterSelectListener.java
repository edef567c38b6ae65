/*
 * Callback for a selected item, given by its position and a string value.
 */
package app.crop;

public interface PosterSelectListener {
    void onItemSelected(int position, String value);
}
