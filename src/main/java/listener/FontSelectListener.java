package listener;

import android.graphics.Typeface;

/**
 * Reports the font picked in a FontAdapter list: its file name and its loaded typeface.
 */
public interface FontSelectListener {
    void onFontSelected(String mFontName, Typeface mTypeface);
}
