/*
 * Binds the size selection screen, R.layout.size_selection_activity, whose root is a
 * ConstraintLayout. Both inflate methods end in bind, which looks up seven children in order and
 * stops at the first absent ID. Some public fields are named differently from their IDs: rvSize
 * becomes sizeRecycler and title becomes titleText. The ivButton image button must exist but is
 * not exposed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;
import com.dalvizo.banner.view.CustomeTextView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public final class SizeSelectionActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.parentContsraint, the same ID name ListItemSizeBinding uses for its
   * constraint layout.
   */
  @NonNull
  public final ConstraintLayout parentConstraint;

  @NonNull
  public final RelativeLayout rvLayout;

  /**
   * A DiscreteScrollView looked up by R.id.rvSize; the constructor stores its rvSize parameter
   * here.
   */
  @NonNull
  public final DiscreteScrollView sizeRecycler;

  /**
   * Holds the view with ID title; the constructor stores its title parameter here.
   */
  @NonNull
  public final CustomeTextView titleText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomeTextView txtSize;

  private SizeSelectionActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton ivButton, @NonNull ConstraintLayout parentConstraint,
      @NonNull RelativeLayout rvLayout, @NonNull DiscreteScrollView rvSize,
      @NonNull CustomeTextView title, @NonNull Toolbar toolbar, @NonNull CustomeTextView txtSize) {
    this.rootView = rootView;
    this.parentConstraint = parentConstraint;
    this.rvLayout = rvLayout;
    this.sizeRecycler = rvSize;
    this.titleText = title;
    this.toolbar = toolbar;
    this.txtSize = txtSize;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SizeSelectionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SizeSelectionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true, parent must be non-null because addView is
    // then called on it.
    View root = inflater.inflate(R.layout.size_selection_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SizeSelectionActivityBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so a break lands at the throw with the failing ID. For example,
    // a layout without toolbar clears the first five checks and the message names toolbar.
    missingId: {
      id = R.id.ivButton;
      AppCompatImageButton ivButton = ViewBindings.findChildViewById(rootView, id);
      if (ivButton == null) {
        break missingId;
      }

      id = R.id.parentContsraint;
      ConstraintLayout parentConstraint = ViewBindings.findChildViewById(rootView, id);
      if (parentConstraint == null) {
        break missingId;
      }

      id = R.id.rv_layout;
      RelativeLayout rvLayout = ViewBindings.findChildViewById(rootView, id);
      if (rvLayout == null) {
        break missingId;
      }

      id = R.id.rvSize;
      DiscreteScrollView rvSize = ViewBindings.findChildViewById(rootView, id);
      if (rvSize == null) {
        break missingId;
      }

      id = R.id.title;
      CustomeTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_size;
      CustomeTextView txtSize = ViewBindings.findChildViewById(rootView, id);
      if (txtSize == null) {
        break missingId;
      }

      // The root is cast only here, after all seven children are found, so a ConstraintLayout root
      // is checked only on the way to a successful bind.
      return new SizeSelectionActivityBinding((ConstraintLayout) rootView, ivButton, parentConstraint,
          rvLayout, rvSize, title, toolbar, txtSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
