/*
 * Gives typed access to the views of one size list item, inflated from R.layout.list_item_size.
 * inflate always creates the layout detached and passes it to bind. bind requires the children
 * ivItem, parentContsraint and rv_button, checked in that order, and expects the root itself to be
 * a RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;

public final class ListItemSizeBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView ivItem;

  /**
   * Looked up by R.id.parentContsraint, spelled as it stands in the resources.
   */
  @NonNull
  public final ConstraintLayout parentConstraint;

  @NonNull
  public final RelativeLayout rvButton;

  private ListItemSizeBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView ivItem,
      @NonNull ConstraintLayout parentConstraint, @NonNull RelativeLayout rvButton) {
    this.rootView = rootView;
    this.ivItem = ivItem;
    this.parentConstraint = parentConstraint;
    this.rvButton = rvButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * There is no one-argument overload, so callers always state a parent and whether to attach.
   */
  @NonNull
  public static ListItemSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSizeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivItem;
      AppCompatImageView ivItem = ViewBindings.findChildViewById(rootView, id);
      if (ivItem == null) {
        break missingId;
      }

      id = R.id.parentContsraint;
      ConstraintLayout parentConstraint = ViewBindings.findChildViewById(rootView, id);
      if (parentConstraint == null) {
        break missingId;
      }

      id = R.id.rv_button;
      RelativeLayout rvButton = ViewBindings.findChildViewById(rootView, id);
      if (rvButton == null) {
        break missingId;
      }

      // The root cast comes only after all three lookups succeed, so a missing child is reported
      // before a wrong root type is.
      return new ListItemSizeBinding((RelativeLayout) rootView, ivItem, parentConstraint,
          rvButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
