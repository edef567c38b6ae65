/*
 * A start screen that plays its animation and whose button opens SizeSelectionActivity.
 */
package app.crop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.databinding.SizeSelectionBinding;
import utils.AppConfig;

import com.dalvizo.banner.activity.sizeselectionactivity.SizeSelectionActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Screen with a start button that opens SizeSelectionActivity; instances come from
 * factory.newInstance().
 */
public final class SizeSelectionFragment extends Fragment {
    /**
     * Built with the synthetic constructor, the only non-private one outside the class.
     */
    public static final Factory factory = new Factory(null);

    private SizeSelectionBinding binding;

    public SizeSelectionFragment() {
        // The created AppConfig is not stored, so only its constructor's own effects remain.
        new AppConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent view, so the root's layout parameters are not built from the
        // container.
        SizeSelectionBinding binding = SizeSelectionBinding.inflate(getLayoutInflater(), null, false);
        this.binding = binding;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private final void setupViews() {
        // Started each time a view is created, since setupViews runs from onViewCreated.
        binding.animationView.playAnimation();
        binding.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SizeSelectionFragment.openSizeSelection(SizeSelectionFragment.this, view);
            }
        });
    }

    private static final void openSizeSelection(SizeSelectionFragment fragment, View it) {
        // The activity from getActivity serves as the intent's context; the clicked view
        // is unused.
        fragment.startActivity(new Intent(fragment.getActivity(), SizeSelectionActivity.class));
    }

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final SizeSelectionFragment newInstance() {
            // Returns a new fragment with no arguments bundle.
            return new SizeSelectionFragment();
        }
    }
}
