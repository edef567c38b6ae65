/*
 * Provides the views of the progress dialog layout, R.layout.progress_dialog_view. The root is a
 * ConstraintLayout that must hold cp_cardview, cp_pbar, cp_title and cp_view. bind checks them in
 * that order and names the first missing one in a NullPointerException. The card, progress bar and
 * title are exposed, and getRoot returns the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;

public final class ProgressDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The text view with ID cp_title.
   */
  @NonNull
  public final TextView titleView;

  private ProgressDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout viewRoot, @NonNull CardView cardView,
      @NonNull ProgressBar progressBar, @NonNull TextView titleView,
      @NonNull ConstraintLayout viewContainer) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.progressBar = progressBar;
    this.titleView = titleView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_dialog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any ID is assigned, so a root of the wrong type fails with
      // ClassCastException rather than the missing-view message. id is still always set when the
      // throw is reached, since every break follows an assignment.
      ConstraintLayout viewRoot = (ConstraintLayout) rootView;

      id = R.id.cp_cardview;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cp_pbar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.cp_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // cp_view is looked up as a child view, separately from the cast root above.
      id = R.id.cp_view;
      ConstraintLayout viewContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewContainer == null) {
        break missingId;
      }

      return new ProgressDialogBinding((ConstraintLayout) rootView, viewRoot, cardView, progressBar,
          titleView, viewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
