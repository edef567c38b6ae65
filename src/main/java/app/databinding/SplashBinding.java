/*
 * Binds the splash layout, R.layout.splash_main, and exposes only its ConstraintLayout root. bind
 * still requires four children in order: ProgressBar01, bgone, textView2 and txtrere. A layout
 * missing any of them is rejected with a NullPointerException naming it, even though no field
 * keeps those views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;
import com.dalvizo.banner.view.CustomeTextView;

public final class SplashBinding {
  /**
   * The single stored reference; callers reach children only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  private SplashBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull AppCompatImageView ivIntro, @NonNull TextView text, @NonNull CustomeTextView text2) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.splash_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The progress bar ID is ProgressBar01, capitalised as it stands; resource ID names are
      // case-sensitive.
      id = R.id.ProgressBar01;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.bgone;
      AppCompatImageView ivIntro = ViewBindings.findChildViewById(rootView, id);
      if (ivIntro == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.txtrere;
      CustomeTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new SplashBinding((ConstraintLayout) rootView, progressBar, ivIntro, text, text2);
    }
    // Runs only after a break, turning the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
