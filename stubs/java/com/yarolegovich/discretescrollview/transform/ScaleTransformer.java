// Stands in for the carousel library's ScaleTransformer (not obtainable here): an item at the centre keeps
// full size, items one item-width away or more shrink to the minimum scale around the chosen vertical pivot.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer {
    private float minScale = 0.8f;
    private Pivot.Y pivotY = Pivot.Y.CENTER;

    /** position: the item's distance from the centre in item widths, within -1..1. */
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - minScale) * Math.abs(position);
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(pivotY == Pivot.Y.BOTTOM ? item.getHeight() : item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivotY) {
            transformer.pivotY = pivotY;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
