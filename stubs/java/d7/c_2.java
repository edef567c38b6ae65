// Stands in for the carousel library's ScaleTransformer (not obtainable here): an item at the centre keeps
// full size, items one item-width away or more shrink to the minimum scale around the chosen vertical pivot.
package d7;

import android.view.View;

public class c_2 {
    private float minScale = 0.8f;
    private b_2.c_2 pivotY = b_2.c_2.CENTER;

    /** position: the item's distance from the centre in item widths, within -1..1. */
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - minScale) * Math.abs(position);
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(pivotY == b_2.c_2.BOTTOM ? item.getHeight() : item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    /** Builder */
    public static class a_2 {
        private final c_2 transformer = new c_2();

        /** setMinScale */
        public a_2 c(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        /** setPivotY */
        public a_2 d(b_2.c_2 pivotY) {
            transformer.pivotY = pivotY;
            return this;
        }

        /** build */
        public c_2 b() {
            return transformer;
        }
    }
}
