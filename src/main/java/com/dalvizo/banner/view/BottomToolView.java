/*
 * Builds a horizontal bar of five equal-width text buttons and passes each tap to a
 * BottomToolListener. Four of the buttons match a ToolType. setCurrentTool stores the tool and
 * recolours those four so that only the matching one shows the accent colour. The Save button
 * never changes colour. A tap changes nothing here by itself; the highlight moves only when
 * setCurrentTool is called.
 */
package com.dalvizo.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalvizo.banner.R;
import com.dalvizo.banner.ToolType;

/**
 * The editor's design tool bar: Text, Sticker, Background, Effect and Save. A tap reports the tool
 * to the listener; the editor then sets the current tool, whose button shows in the accent colour.
 * It is built from XML only.
 */
public class BottomToolView extends LinearLayout {

    /** The editor's answers to the tool buttons. */
    public interface BottomToolListener {
        void clearTextInput();

        void openStickerPicker();

        void openBackgroundPicker();

        void onEffectToolSelected();

        void showSaveDialog();
    }

    /**
     * These four are fields because setCurrentTool recolours them; the Save button stays a local
     * since its colour never changes.
     */
    private final TextView textButton;
    private final TextView stickerButton;
    private final TextView backgroundButton;
    private final TextView effectButton;
    private ToolType currentTool = ToolType.NONE;
    /**
     * Null until setDesignToolViewListener is called; every click handler checks it, so taps
     * before then do nothing.
     */
    private BottomToolListener listener;

    public BottomToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Buttons are added in this order, which is also their left-to-right order in the bar.
        textButton = addButton(R.string.tool_text);
        stickerButton = addButton(R.string.tool_sticker);
        backgroundButton = addButton(R.string.tool_background);
        effectButton = addButton(R.string.tool_effect);
        TextView saveButton = addButton(R.string.tool_save);
        textButton.setOnClickListener(v -> {
            if (listener != null) listener.clearTextInput();
        });
        stickerButton.setOnClickListener(v -> {
            if (listener != null) listener.openStickerPicker();
        });
        backgroundButton.setOnClickListener(v -> {
            if (listener != null) listener.openBackgroundPicker();
        });
        effectButton.setOnClickListener(v -> {
            if (listener != null) listener.onEffectToolSelected();
        });
        saveButton.setOnClickListener(v -> {
            if (listener != null) listener.showSaveDialog();
        });
        // Must run after all four buttons are assigned, since setCurrentTool uses each of them;
        // with NONE it paints them all white.
        setCurrentTool(ToolType.NONE);
    }

    private TextView addButton(int label) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // A width of 0 with weight 1 splits the bar's width equally among the five buttons.
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return button;
    }

    public void setDesignToolViewListener(BottomToolListener listener) {
        this.listener = listener;
    }

    public ToolType getCurrentTool() {
        return currentTool;
    }

    /**
     * Sets all four buttons on every call, so the old highlight is cleared without being tracked.
     * Example: TEXT makes Text accent and Sticker, Background and Effect white; NONE, or a tool
     * with no button here, leaves all four white.
     */
    public void setCurrentTool(ToolType tool) {
        currentTool = tool;
        int white = ContextCompat.getColor(getContext(), R.color.white);
        int accent = ContextCompat.getColor(getContext(), R.color.colorAccent);
        textButton.setTextColor(tool == ToolType.TEXT ? accent : white);
        // The Sticker button lights up for ToolType.ART.
        stickerButton.setTextColor(tool == ToolType.ART ? accent : white);
        backgroundButton.setTextColor(tool == ToolType.BACKGROUND ? accent : white);
        effectButton.setTextColor(tool == ToolType.EFFECT ? accent : white);
    }

    /** Back to no tool. */
    public void resetTool() {
        setCurrentTool(ToolType.NONE);
    }
}
