/*
 * Binds an existing reconnect-state view supplied by the caller, since no inflate method is
 * offered. bind checks btn_reconnect, img_no_data, rv_state, sub_tiltle_page and tiltle_page in
 * that order. Besides the RelativeLayout root it keeps only the reconnect button. The last four
 * IDs match those OfflineStateBinding requires, so the two differ in which button ID they demand.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;

public final class ReconnectStateBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Taken from R.id.btn_reconnect; a view without that ID fails at the first lookup, before any
   * other ID is checked.
   */
  @NonNull
  public final Button reconnectButton;

  private ReconnectStateBinding(@NonNull RelativeLayout rootView, @NonNull Button reconnectButton,
      @NonNull ImageView imgNoData, @NonNull RelativeLayout rvState,
      @NonNull TextView subTiltlePage, @NonNull TextView tiltlePage) {
    this.rootView = rootView;
    this.reconnectButton = reconnectButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReconnectStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_reconnect;
      Button reconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (reconnectButton == null) {
        break missingId;
      }

      id = R.id.img_no_data;
      ImageView imgNoData = ViewBindings.findChildViewById(rootView, id);
      if (imgNoData == null) {
        break missingId;
      }

      id = R.id.rv_state;
      RelativeLayout rvState = ViewBindings.findChildViewById(rootView, id);
      if (rvState == null) {
        break missingId;
      }

      id = R.id.sub_tiltle_page;
      TextView subTiltlePage = ViewBindings.findChildViewById(rootView, id);
      if (subTiltlePage == null) {
        break missingId;
      }

      id = R.id.tiltle_page;
      TextView tiltlePage = ViewBindings.findChildViewById(rootView, id);
      if (tiltlePage == null) {
        break missingId;
      }

      return new ReconnectStateBinding((RelativeLayout) rootView, reconnectButton, imgNoData,
          rvState, subTiltlePage, tiltlePage);
    }
    // The resource name is fetched only on failure, so a successful bind never reads the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
