/*
 * Wraps R.layout.progress_view, whose root is a FrameLayout; no child views are bound.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvizo.banner.R;

public final class ProgressViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ProgressViewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressViewBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this explicit check is what reports a null root, as a
    // NullPointerException with message rootView; the cast below then requires a FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ProgressViewBinding((FrameLayout) rootView);
  }
}
