// Stands in for the bubble navigation library's toggle (not obtainable here): a text item (title, and an icon
// through the usual TextView drawable attributes) that is either active or not. Inactive toggles are dimmed.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BubbleToggleView extends AppCompatTextView {
    public BubbleToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setActive(false);
    }

    public void setActive(boolean active) {
        setActivated(active);
        setAlpha(active ? 1f : 0.5f);
    }
}
