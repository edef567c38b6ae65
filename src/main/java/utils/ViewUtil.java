package utils;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

/**
 * Small view helpers shared by the screens.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    /**
     * Gives a screen's header text the app's font (assets/rubik.ttf, as on the bottom navigation).
     */
    public static void setUp(TextView headerView) {
        headerView.setTypeface(Typeface.createFromAsset(headerView.getContext().getAssets(), "rubik.ttf"));
    }

    public static void setActionBarTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }
}
