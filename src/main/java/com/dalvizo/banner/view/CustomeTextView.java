package com.dalvizo.banner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view the size and splash layouts declare; it is built from XML only.
 */
public class CustomeTextView extends AppCompatTextView {

    public CustomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
