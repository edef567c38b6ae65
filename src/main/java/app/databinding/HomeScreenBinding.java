/*
 * Holds typed references to the home screen's views so callers avoid repeated lookups. Both
 * inflate methods build R.layout.homescreen and pass its root to bind. bind checks each required
 * child ID in a fixed order and throws as soon as one is missing, naming that ID. The root must be
 * a DrawerLayout. The private root and the public drawerLayout field end up as the same object,
 * and the app bar and four toggle items must exist even though no field keeps them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;

import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.gauravk.bubblenavigation.BubbleToggleView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.dalvizo.banner.R;

public final class HomeScreenBinding {
  /**
   * Root of the hierarchy, returned by getRoot; it is the view passed to bind, cast to
   * DrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Filled from the view with ID R.id.atl, not an ID matching the field name.
   */
  @NonNull
  public final BubbleNavigationLinearView bubbleNavigation;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ImageView navigationIcon;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ViewPager2 viewPager;

  private HomeScreenBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull BubbleNavigationLinearView bubbleNavigation,
      @NonNull ImageView btnClose, @NonNull DrawerLayout drawerLayout,
      @NonNull BubbleToggleView lItemHome, @NonNull BubbleToggleView lItemNotification,
      @NonNull BubbleToggleView lItemProfileList, @NonNull BubbleToggleView lItemSearch,
      @NonNull NavigationView navigationView, @NonNull ImageView navigationIcon,
      @NonNull TextView titleView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bubbleNavigation = bubbleNavigation;
    this.btnClose = btnClose;
    // Same object as rootView: bind casts the root itself instead of searching for a child, so
    // calls through either reference act on one view.
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.navigationIcon = navigationIcon;
    this.titleView = titleView;
    this.viewPager = viewPager;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent there is no container to build layout params from, so layout attributes
    // on the root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so a given parent only supplies layout params; attaching happens
    // below, so the root is added at most once.
    View root = inflater.inflate(R.layout.homescreen, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. Breaking out of this labelled block
    // therefore leaves id holding the first ID not found, while success returns from inside the
    // block and never reaches the throw.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.atl;
      BubbleNavigationLinearView bubbleNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bubbleNavigation == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of another type throws
      // ClassCastException here instead of the missing-view error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.l_item_home;
      BubbleToggleView lItemHome = ViewBindings.findChildViewById(rootView, id);
      if (lItemHome == null) {
        break missingId;
      }

      id = R.id.l_item_notification;
      BubbleToggleView lItemNotification = ViewBindings.findChildViewById(rootView, id);
      if (lItemNotification == null) {
        break missingId;
      }

      id = R.id.l_item_profile_list;
      BubbleToggleView lItemProfileList = ViewBindings.findChildViewById(rootView, id);
      if (lItemProfileList == null) {
        break missingId;
      }

      id = R.id.l_item_search;
      BubbleToggleView lItemSearch = ViewBindings.findChildViewById(rootView, id);
      if (lItemSearch == null) {
        break missingId;
      }

      id = R.id.navigation;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.navigationIV;
      ImageView navigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (navigationIcon == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new HomeScreenBinding((DrawerLayout) rootView, appBarLayout, bubbleNavigation,
          btnClose, drawerLayout, lItemHome, lItemNotification, lItemProfileList, lItemSearch,
          navigationView, navigationIcon, titleView, viewPager);
    }
    // getResourceName gives the full package:type/entry name, so a missing btnClose yields a
    // message ending in id/btnClose.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
