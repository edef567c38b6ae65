// Stands in for the bubble navigation library's bar (not obtainable here): a row of BubbleToggleView children,
// one active at a time; a tap on an inactive toggle activates it and tells the listener (view, index).
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

public class BubbleNavigationLinearView extends LinearLayout {
    private BubbleNavigationChangeListener navigationChangeListener;
    private int currentActiveItem;

    public BubbleNavigationLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(this::onToggleClicked);
            if (child instanceof BubbleToggleView) {
                ((BubbleToggleView) child).setActive(i == currentActiveItem);
            }
        }
    }

    private void onToggleClicked(View view) {
        int position = indexOfChild(view);
        if (position == currentActiveItem) {
            return;
        }
        currentActiveItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BubbleToggleView) {
                ((BubbleToggleView) getChildAt(i)).setActive(i == position);
            }
        }
        if (navigationChangeListener != null) {
            navigationChangeListener.onNavigationChanged(view, position);
        }
    }

    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BubbleToggleView) {
                ((BubbleToggleView) getChildAt(i)).setTypeface(typeface);
            }
        }
    }

    public void setCurrentActiveItem(int position) {
        if (position != currentActiveItem) {
            getChildAt(position).performClick();
        }
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener listener) {
        this.navigationChangeListener = listener;
    }
}
