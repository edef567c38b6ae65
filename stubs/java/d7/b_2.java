// Stands in for the carousel library's Pivot (not obtainable here): b_2.c_2 is the vertical pivot a
// transformer scales its items around.
package d7;

public final class b_2 {

    private b_2() {
    }

    /** Pivot.Y */
    public enum c_2 {
        CENTER, BOTTOM
    }
}
