/*
 * Binds the poster_list layout: bind looks up six views in a fixed order, wrapping the two
 * includes, errorLayout and noInternetLayout, in their own bindings as soon as each is found. The
 * binding is built only when all six exist. The first missing id is reported by resource name in a
 * NullPointerException. inflate only adds creating the tree and optionally attaching it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;

/**
 * Typed handles to poster_list, whose root must be a FrameLayout. noInternetLayout and errorLayout
 * are included layouts; frameContainerPoster lies over the list and holds the category fragment.
 */
public final class PosterListBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds a nested binding for the included layout rather than the include's root view;
   * noInternetLayout is held the same way.
   */
  @NonNull
  public final ReconnectStateBinding errorLayout;

  @NonNull
  public final FrameLayout frameContainerPoster;

  @NonNull
  public final TextView headerView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final OfflineStateBinding noInternetLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private PosterListBinding(@NonNull FrameLayout rootView,
      @NonNull ReconnectStateBinding errorLayout, @NonNull FrameLayout frameContainerPoster,
      @NonNull TextView headerView, @NonNull ProgressBar loadingView,
      @NonNull OfflineStateBinding noInternetLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.errorLayout = errorLayout;
    this.frameContainerPoster = frameContainerPoster;
    this.headerView = headerView;
    this.loadingView = loadingView;
    this.noInternetLayout = noInternetLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PosterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for its layout params and attached separately; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.poster_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PosterListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first absent view. Example:
    // with no loadingView, errorLayout, frameContainerPoster and headerView are found, and the
    // fourth lookup breaks with id set to R.id.loadingView.
    missingId: {
      id = R.id.errorLayout;
      View errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }
      // Bound as soon as it is found, so ReconnectStateBinding.bind runs even when a later lookup
      // fails and this binding is discarded.
      ReconnectStateBinding binding_errorLayout = ReconnectStateBinding.bind(errorLayout);

      id = R.id.frameContainerPoster;
      // The target type comes from the assignment, so a view of another class under this id throws
      // ClassCastException instead of breaking.
      FrameLayout frameContainerPoster = ViewBindings.findChildViewById(rootView, id);
      if (frameContainerPoster == null) {
        break missingId;
      }

      id = R.id.headerView;
      TextView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.noInternetLayout;
      View noInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLayout == null) {
        break missingId;
      }
      OfflineStateBinding binding_noInternetLayout = OfflineStateBinding.bind(noInternetLayout);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root cast runs only after all six lookups succeed, and throws ClassCastException if
      // the root is not a FrameLayout.
      return new PosterListBinding((FrameLayout) rootView, binding_errorLayout,
          frameContainerPoster, headerView, loadingView, binding_noInternetLayout, recyclerView);
    }
    // getResourceName gives the full package:id/name string, so the message identifies the missing
    // view exactly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
