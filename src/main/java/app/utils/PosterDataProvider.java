package app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of ten over a full list. getItems() is the shown list, which starts with the first page;
 * loadMoreItems() appends the next page to it and returns that page (empty once all are shown).
 */
public class PosterDataProvider {
    private static final int PAGE_SIZE = 10;
    private final ArrayList<Object> shownItems = new ArrayList<>();
    private ArrayList<Object> allItems = new ArrayList<>();
    private int loadedCount;

    public void setItems(ArrayList<Object> items) {
        allItems = items;
        shownItems.clear();
        loadedCount = 0;
        loadMoreItems();
    }

    public ArrayList<Object> getItems() {
        return shownItems;
    }

    public List<Object> loadMoreItems() {
        int end = Math.min(loadedCount + PAGE_SIZE, allItems.size());
        List<Object> page = new ArrayList<>(allItems.subList(loadedCount, end));
        loadedCount = end;
        shownItems.addAll(page);
        return page;
    }
}
