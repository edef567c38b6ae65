/*
 * Builds the effect panel from its layout: an alpha SeekBar seeded from the fragment's arguments,
 * a None button, and one thumbnail for each name in R.array.effect_names. Every control reports
 * directly to the host Activity, cast to EditorListener, so the host must implement that
 * interface. The Done button also casts the host to EditingActivity. The panel keeps no state
 * beyond its argument.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvizo.banner.R;
import com.dalvizo.banner.activity.editingactivity.EditingActivity;

import callbacks.EditorListener;

/**
 * The effect panel: "None" and one thumbnail per overlay effect drawable (R.array.effect_names),
 * and an alpha bar. Picks and alpha changes go to the host editor through EditorListener; Done
 * closes the panel.
 */
public class LayerPanel extends ToolFragment {
    private static final String ARG_ALPHA = "alpha";

    /**
     * Puts the starting alpha in the arguments so that it survives the fragment being recreated.
     * onCreateView reads it with requireArguments, which throws if the panel was created without
     * arguments.
     */
    public static LayerPanel newInstance(int alpha) {
        LayerPanel panel = new LayerPanel();
        Bundle args = new Bundle();
        args.putInt(ARG_ALPHA, alpha);
        panel.setArguments(args);
        return panel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layer_panel, container, false);
        // Cast once when the view is created; a host that does not implement EditorListener fails
        // here with ClassCastException.
        EditorListener host = (EditorListener) requireActivity();

        SeekBar alphaBar = view.findViewById(R.id.effectAlphaSeekBar);
        // The progress is set before the listener is attached, so the starting value is not
        // reported back to the host.
        alphaBar.setProgress(requireArguments().getInt(ARG_ALPHA));
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reports every change, whether from a drag or from code, as it happens rather
                // than when the touch ends.
                host.onEffectAlphaChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout effectList = view.findViewById(R.id.effectList);
        view.findViewById(R.id.btnEffectNone).setOnClickListener(v -> host.resetBackgroundEffect());
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        for (String name : getResources().getStringArray(R.array.effect_names)) {
            ImageView thumb = new ImageView(requireContext());
            // Each name is resolved to a drawable id at run time. The host receives the same name
            // from onBackgroundSelected, so effects are identified by name, not by resource id.
            thumb.setImageResource(getResources().getIdentifier(name, "drawable",
                    requireContext().getPackageName()));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setContentDescription(name);
            thumb.setOnClickListener(v -> host.onBackgroundSelected(name));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The gap before each thumbnail is an eighth of its side; for example, 56dp at density
            // 2 gives 112px thumbnails with 14px gaps.
            params.setMarginStart(size / 8);
            effectList.addView(thumb, params);
        }

        TextView done = view.findViewById(R.id.btnEffectDone);
        done.setOnClickListener(v -> ((EditingActivity) requireActivity()).hideEffectPanel());
        return view;
    }
}
