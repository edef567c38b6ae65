// Stands in for the DiscreteScrollView library (not obtainable here): a horizontal RecyclerView carousel that
// snaps the nearest item to the centre, scales side items with its transformer and reports the centred item.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends RecyclerView.ViewHolder> {
        // @NonNull lets a Kotlin listener typed <Holder?> take a non-null holder here, as the app's listener does.
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    /** Called when the centred item changes, and once after the first layout (the holder may be null). */
    public interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<ScrollStateChangeListener> scrollStateListeners = new ArrayList<>();
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private final CenterSnapHelper snapHelper = new CenterSnapHelper();
    private ScaleTransformer itemTransformer;
    private boolean slideOnFling;
    private int itemTransitionTimeMillis = 150;
    private int currentPosition = NO_POSITION;
    private int pendingPosition = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scrolling here is always horizontal. The attrs are not read for an orientation, and
        // setLayoutManager is not overridden, so a later call replaces this manager. The library's
        // DiscreteScrollView reads its orientation attribute, lays out with its own layout
        // manager, and throws when another manager is set.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new EdgeOffsets());
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new StateTracker());
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add(listener);
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.itemTransitionTimeMillis = millis;
    }

    /**
     * This setter takes only a ScaleTransformer. The library's setItemTransformer instead accepts
     * any item transformer through its transformer interface, which ScaleTransformer implements
     * there.
     */
    public void setItemTransformer(ScaleTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransformer();
    }

    /** Centres the item at position once it is laid out. */
    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        super.scrollToPosition(position);
    }

    /** A new adapter starts at its first item, as the library's layout manager does. */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentPosition = NO_POSITION;
        scrollToPosition(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyTransformer();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            post(this::settle);
        }
    }

    /**
     * Centres the item asked for by scrollToPosition, or else the nearest one, without animation, and reports it
     * when it differs from the last one reported.
     */
    private void settle() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        View centre = pendingPosition == NO_POSITION ? null : layoutManager.findViewByPosition(pendingPosition);
        if (centre == null) {
            centre = snapHelper.findSnapView(layoutManager);
        }
        if (centre == null) {
            return;
        }
        pendingPosition = NO_POSITION;
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, centre);
        if (distance != null && distance[0] != 0) {
            scrollBy(distance[0], 0);
        }
        int position = getChildAdapterPosition(centre);
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    /** Scales each child by its distance from the centre, measured in item widths. */
    private void applyTransformer() {
        if (itemTransformer == null) {
            return;
        }
        float centreX = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            float position = (childCentre - centreX) / child.getWidth();
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }

    private View findViewForPosition(int position) {
        ViewHolder holder = position == NO_POSITION ? null : findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Follows scrolling and tells the scroll state listeners. */
    private final class StateTracker extends OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == SCROLL_STATE_IDLE) {
                settle();
            }
            ViewHolder holder = currentPosition == NO_POSITION ? null : findViewHolderForAdapterPosition(currentPosition);
            if (holder == null || (newState != SCROLL_STATE_DRAGGING && newState != SCROLL_STATE_IDLE)) {
                return;
            }
            for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateListeners)) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    listener.onScrollStart(holder, currentPosition);
                } else {
                    listener.onScrollEnd(holder, currentPosition);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            applyTransformer();
            View current = findViewForPosition(currentPosition);
            if (current == null || current.getWidth() == 0 || dx == 0) {
                return;
            }
            float offset = ((current.getLeft() + current.getRight()) / 2f - getWidth() / 2f) / current.getWidth();
            int newPosition = offset > 0 ? currentPosition - 1 : currentPosition + 1;
            Adapter<?> adapter = getAdapter();
            if (newPosition < 0 || adapter == null || newPosition >= adapter.getItemCount()) {
                return;
            }
            float scrollPosition = Math.max(-1f, Math.min(1f, -offset));
            ViewHolder currentHolder = findViewHolderForAdapterPosition(currentPosition);
            ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
            for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateListeners)) {
                listener.onScroll(scrollPosition, currentPosition, newPosition, currentHolder, newHolder);
            }
        }
    }

    /** Lets the first and the last item reach the centre. */
    private static final class EdgeOffsets extends ItemDecoration {
        @Override
        public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            int last = state.getItemCount() - 1;
            if (position != 0 && position != last) {
                return;
            }
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            int width = params.width >= 0 ? params.width : measureWidth(view, parent);
            int offset = Math.max(0, (parent.getWidth() - width) / 2 - params.leftMargin - params.rightMargin);
            if (position == 0) {
                outRect.left = offset;
            }
            if (position == last) {
                outRect.right = offset;
            }
        }

        private static int measureWidth(View view, RecyclerView parent) {
            int widthSpec = MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.AT_MOST);
            view.measure(widthSpec, heightSpec);
            return view.getMeasuredWidth();
        }
    }

    /** Snaps to the centre; without slide-on-fling a fling moves one item at most; snaps take the transition time. */
    private final class CenterSnapHelper extends LinearSnapHelper {
        @Override
        public int findTargetSnapPosition(LayoutManager layoutManager, int velocityX, int velocityY) {
            int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            if (!slideOnFling && target != NO_POSITION && currentPosition != NO_POSITION) {
                target = Math.max(currentPosition - 1, Math.min(currentPosition + 1, target));
            }
            return target;
        }

        @Override
        protected SmoothScroller createScroller(LayoutManager layoutManager) {
            return new LinearSmoothScroller(getContext()) {
                @Override
                protected void onTargetFound(View targetView, State state, Action action) {
                    int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                    if (distance != null) {
                        action.update(distance[0], distance[1], itemTransitionTimeMillis, mDecelerateInterpolator);
                    }
                }
            };
        }
    }
}
