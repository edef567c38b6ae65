/*
 * Callback for a thumbnail tap, carrying the post id, category id and thumbnail URL.
 */
package app.crop;

public interface SnapClickListener {
    void onThumbClick(int postId, int catId, String thumbUrl);
}
