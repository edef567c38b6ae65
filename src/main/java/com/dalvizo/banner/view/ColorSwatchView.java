package com.dalvizo.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrolling row of colour swatches; a tap on one reports its colour. It is built from XML only.
 */
public class ColorSwatchView extends HorizontalScrollView {

    /** Called with the colour of the tapped swatch. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final LinearLayout row;
    private OnColorChangedListener listener;

    public ColorSwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    /** Shows one swatch per colour, in order, replacing the ones shown before. */
    public void setColors(int[] colors) {
        row.removeAllViews();
        int size = Math.round(36 * getResources().getDisplayMetrics().density);
        int margin = size / 6;
        for (int color : colors) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            });
            row.addView(swatch, params);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
