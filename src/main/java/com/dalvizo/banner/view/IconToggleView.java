package com.dalvizo.banner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.dalvizo.banner.R;

/**
 * An icon that is either on (tinted with the accent colour) or off (grey), such as bold or left
 * alignment. It starts off; it is built from XML only.
 */
public class IconToggleView extends WordImageView {
    private boolean iconEnabled;

    public IconToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconEnabled(false);
    }

    public void setIconEnabled(boolean enabled) {
        iconEnabled = enabled;
        setColorFilter(ContextCompat.getColor(getContext(),
                enabled ? R.color.colorAccent : R.color.editor_icon_off));
    }

    public boolean isIconEnabled() {
        return iconEnabled;
    }
}
