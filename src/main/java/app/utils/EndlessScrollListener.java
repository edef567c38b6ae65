package app.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.OnRefreshListener;

/**
 * Calls onRefresh once when the last item comes into view, then waits for setLoaded(). It calls
 * again only after the list has grown, so a load that added nothing ends the paging.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private OnRefreshListener onRefreshListener;
    private boolean loading;
    /**
     * Item count when onRefresh was last called.
     */
    private int refreshedCount = -1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        if (!loading && onRefreshListener != null && totalItemCount > refreshedCount
                && layoutManager.findLastVisibleItemPosition() >= totalItemCount - 1) {
            loading = true;
            refreshedCount = totalItemCount;
            onRefreshListener.onRefresh();
        }
    }
}
