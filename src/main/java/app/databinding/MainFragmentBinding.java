/*
 * Binds the main fragment layout, R.layout.main_fragment_, into final fields. bind demands five
 * children in order: loading_view, moreData, noInternetConnected, overlay_artwork and rl_ad. It
 * throws naming the first absent one. Only the two progress bars and the recycler are kept on the
 * instance, while the other two views still have to exist for binding to succeed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;

public final class MainFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar loadingView;

  /**
   * Second progress bar, found under R.id.moreData; it is a separate view from loadingView, so
   * showing one does not change the other.
   */
  @NonNull
  public final ProgressBar moreDataView;

  /**
   * Backed by the view with ID R.id.overlay_artwork.
   */
  @NonNull
  public final RecyclerView artworkRecycler;

  private MainFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar loadingView, @NonNull ProgressBar moreDataView,
      @NonNull TextView noInternetView, @NonNull RecyclerView artworkRecycler,
      @NonNull RelativeLayout adContainer) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.moreDataView = moreDataView;
    this.artworkRecycler = artworkRecycler;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; a given parent only lends layout params, and attachToParent true requires
    // it to be non-null.
    View root = inflater.inflate(R.layout.main_fragment_, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup jumps to the throw below with id still set to the ID just tried. For
    // example, if noInternetConnected is absent, both progress bars were found and the message
    // names noInternetConnected.
    missingId: {
      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.moreData;
      ProgressBar moreDataView = ViewBindings.findChildViewById(rootView, id);
      if (moreDataView == null) {
        break missingId;
      }

      id = R.id.noInternetConnected;
      TextView noInternetView = ViewBindings.findChildViewById(rootView, id);
      if (noInternetView == null) {
        break missingId;
      }

      id = R.id.overlay_artwork;
      RecyclerView artworkRecycler = ViewBindings.findChildViewById(rootView, id);
      if (artworkRecycler == null) {
        break missingId;
      }

      id = R.id.rl_ad;
      RelativeLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      return new MainFragmentBinding((RelativeLayout) rootView, loadingView, moreDataView,
          noInternetView, artworkRecycler, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
