/*
 * Binds one sticker list row, inflated from R.layout.sticker_listrowwr with a ConstraintLayout
 * root. bind looks up cv_image, downloadProgress, imgDownload, item_image and lay in that order
 * and fails on the first missing one. The card view is required, but only the progress bar, the
 * two RelativeLayout containers and the image are stored. inflate has only the three-argument
 * form, so callers always give a parent and an attach flag.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;

public final class StickerItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar downloadProgress;

  /**
   * Found under R.id.imgDownload and typed RelativeLayout, so the view with that ID must be one,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout imgDownloadContainer;

  @NonNull
  public final ImageView itemImage;

  /**
   * Found under R.id.lay, the last ID bind checks.
   */
  @NonNull
  public final RelativeLayout layContainer;

  private StickerItemBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ProgressBar downloadProgress, @NonNull RelativeLayout imgDownloadContainer,
      @NonNull ImageView itemImage, @NonNull RelativeLayout layContainer) {
    this.rootView = rootView;
    this.downloadProgress = downloadProgress;
    this.imgDownloadContainer = imgDownloadContainer;
    this.itemImage = itemImage;
    this.layContainer = layContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params; attaching, if asked for,
    // happens once through addView.
    View root = inflater.inflate(R.layout.sticker_listrowwr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StickerItemBinding bind(@NonNull View rootView) {
    int id;
    // An absent cv_image stops binding at the first check, so the message names cv_image and no
    // later ID is searched.
    missingId: {
      id = R.id.cv_image;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.imgDownload;
      RelativeLayout imgDownloadContainer = ViewBindings.findChildViewById(rootView, id);
      if (imgDownloadContainer == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.lay;
      RelativeLayout layContainer = ViewBindings.findChildViewById(rootView, id);
      if (layContainer == null) {
        break missingId;
      }

      return new StickerItemBinding((ConstraintLayout) rootView, cardView, downloadProgress,
          imgDownloadContainer, itemImage, layContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
