/*
 * Read-only holder for one row of the poster list. The constructor stores the five values as given
 * and the getters return them unchanged.
 */
package com.dalvizo.banner.model;

import java.util.ArrayList;

/**
 * One row of the poster list: a category title with its posters, laid out with the given gravity.
 */
public final class Snap {
    private final int gravity;
    private final String text;
    /**
     * The caller's list is stored as the same object, not a copy, so later changes made through
     * that list show up in this row.
     */
    private final ArrayList<PosterThumbFull> posterThumbFulls;
    private final int cat_id;
    private final String ratio;

    public Snap(int gravity, String text, ArrayList<PosterThumbFull> posterThumbFulls, int cat_id, String ratio) {
        this.gravity = gravity;
        this.text = text;
        this.posterThumbFulls = posterThumbFulls;
        this.cat_id = cat_id;
        this.ratio = ratio;
    }

    public int getGravity() {
        return gravity;
    }

    public String getText() {
        return text;
    }

    public ArrayList<PosterThumbFull> getPosterThumbFulls() {
        return posterThumbFulls;
    }

    public int getCat_id() {
        return cat_id;
    }

    public String getRatio() {
        return ratio;
    }
}
