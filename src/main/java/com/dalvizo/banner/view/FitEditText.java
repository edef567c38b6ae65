package com.dalvizo.banner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of the add-text dialog; it is built from XML only.
 */
public class FitEditText extends AppCompatEditText {

    public FitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
