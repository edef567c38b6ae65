// Stands in for the carousel library's Pivot (not obtainable here): Pivot.Y is the vertical pivot a
// transformer scales its items around.
package com.yarolegovich.discretescrollview.transform;

public final class Pivot {

    private Pivot() {
    }

    public enum Y {
        CENTER, BOTTOM
    }
}
