package com.dalvizo.banner.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The poster server's category list: the "data" array of GET {base}/api/categories.
 */
public final class PosterWithList {
    private final List<Category> data;

    public PosterWithList(List<Category> data) {
        this.data = data;
    }

    public List<Category> getData() {
        return data;
    }

    /**
     * One category: its id (a number in text form), its name and its posters.
     */
    public static final class Category {
        private final String cat_id;
        private final String cat_name;
        private final ArrayList<PosterThumbFull> poster_list;

        public Category(String cat_id, String cat_name, ArrayList<PosterThumbFull> poster_list) {
            this.cat_id = cat_id;
            this.cat_name = cat_name;
            this.poster_list = poster_list;
        }

        public String getCat_id() {
            return cat_id;
        }

        public String getCat_name() {
            return cat_name;
        }

        public ArrayList<PosterThumbFull> getPoster_list() {
            return poster_list;
        }
    }
}
