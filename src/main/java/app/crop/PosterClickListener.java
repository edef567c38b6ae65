/*
 * Callbacks for a tap on one poster, or on a category together with its posters.
 */
package app.crop;

import com.dalvizo.banner.model.PosterThumbFull;

import java.util.ArrayList;

public interface PosterClickListener {
    void onPosterClick(int postId, int catId, String thumbUrl);

    void onCategoryClick(ArrayList<PosterThumbFull> posterThumbFulls, int catId, String cateName, String ratio);
}
