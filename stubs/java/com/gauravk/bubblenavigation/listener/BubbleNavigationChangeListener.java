// Stands in for the bubble navigation library's listener (not obtainable here): told which toggle became active.
package com.gauravk.bubblenavigation.listener;

import android.view.View;

public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
