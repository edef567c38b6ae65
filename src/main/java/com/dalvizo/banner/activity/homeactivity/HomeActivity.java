/*
 * Runs the home screen: a drawer menu, a bubble bottom bar that drives a ViewPager2 of tabs, and a
 * title bar that swaps a navigation icon for a close button. Callers hand over the next target
 * through setEditParams or setShareUri. Each stores its values and shows a loaded interstitial
 * first, if there is one. continueAfterAd then starts the editor or the share screen. The
 * interstitial is requested only in onCreate. AdFullScreenCallback clears it after use, so later
 * requests skip the ad. continueAfterAd reads templateMode to choose the target, so
 * setTemplateMode has to run before either call.
 */
package com.dalvizo.banner.activity.homeactivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.crop.TabPagerAdapter;
import app.async.AdConfig;
import app.databinding.HomeScreenBinding;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dalvizo.banner.R;
import com.dalvizo.banner.activity.PrivacyPolicyActivity;
import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.shareactivity.ShareImageActivity;

import utils.AdUtils;

import java.util.Objects;

public final class HomeActivity extends androidx.appcompat.app.AppCompatActivity {
    private HomeScreenBinding binding;
    private TabPagerAdapter pagerAdapter;
    /**
     * Null while nothing has loaded, after a failed load, or after the ad was shown;
     * showAdThenContinue then continues immediately.
     */
    private InterstitialAd interstitialAd;
    /**
     * Template index for the editor; -1 makes continueAfterAd return without starting anything in
     * template mode.
     */
    private int position;
    /**
     * True sends continueAfterAd down the editor path, false down the share path.
     */
    private boolean templateMode;
    private String tempType;
    private Uri shareUri;
    /**
     * Aspect ratio text such as 3:4, mapped to a pixel save size in continueAfterAd.
     */
    private String ratio;

    static {
        new Companion();
    }

    /**
     * Starts the follow-up screen. Template mode needs a position other than -1 and a non-null
     * tempType, and share mode needs a non-null shareUri; otherwise it returns silently. Each
     * branch leaves one name/value pair for the shared putExtra at the end.
     */
    final void continueAfterAd() {
        Intent intent;
        String extraName;
        String extraValue;
        if (this.templateMode) {
            if (this.position != -1 && this.tempType != null) {
                Intent editorIntent = new Intent(this, EditingActivity.class);
                editorIntent.putExtra("position", this.position);
                editorIntent.putExtra("loadUserFrame", false);
                editorIntent.putExtra("Temp_Type", this.tempType);
                editorIntent.putExtra("ratio", this.ratio);
                // Output size in pixels for the chosen aspect ratio
                String saveSize = Objects.equals(this.ratio, "1:1") ? "1080:1080" : Objects.equals(this.ratio, "3:4") ? "1440:1920" : Objects.equals(this.ratio, "205:78") ? "820:312" : Objects.equals(this.ratio, "9:16") ? "1080:1920" : Objects.equals(this.ratio, "2:1") ? "1024:512" : Objects.equals(this.ratio, "735:1102") ? "735:1102" : Objects.equals(this.ratio, "2:3") ? "800:1200" : Objects.equals(this.ratio, "560:315") ? "560:315" : Objects.equals(this.ratio, "16:9") ? "1280:720" : Objects.equals(this.ratio, "6:13") ? "1080:2340" : Objects.equals(this.ratio, "300:157") ? "300:157" : "1080:1440";
                // For example, 16:9 gives 1280:720, while a null or unlisted ratio falls through
                // to 1080:1440. Objects.equals keeps a null ratio from throwing.
                intent = editorIntent;
                extraName = "saveSize";
                extraValue = saveSize;
            } else {
                return;
            }
        } else if (this.shareUri == null) {
            return;
        } else {
            intent = new Intent(this, ShareImageActivity.class);
            intent.setData(this.shareUri);
            // The share screen receives way=Poster.
            extraValue = "Poster";
            extraName = "way";
        }
        // One putExtra serves both branches: saveSize for the editor, way for the share screen.
        intent.putExtra(extraName, extraValue);
        startActivity(intent);
    }

    /**
     * The close button replaces the navigation icon while a title bar is shown.
     */
    public final void showTitleBar(String title) {
        this.binding.btnClose.setVisibility(View.VISIBLE);
        this.binding.navigationIcon.setVisibility(View.GONE);
        this.binding.titleView.setText(title);
    }

    /**
     * Swaps back to the navigation icon only when the close button is showing, then sets the text;
     * the non-home tabs use this.
     */
    private final void showTitle(String title) {
        if (this.binding.btnClose.getVisibility() == View.VISIBLE) {
            this.binding.btnClose.setVisibility(View.GONE);
            this.binding.navigationIcon.setVisibility(View.VISIBLE);
        }
        this.binding.titleView.setText(title);
    }

    /**
     * Loading is asynchronous, so an edit or share request made before it finishes finds
     * interstitialAd null and continues without an ad.
     */
    private final void loadInterstitialAd() {
        InterstitialAd.load(this, AdUtils.adConfig.getInterstitialAdId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                HomeActivity.this.setInterstitialAd(interstitialAd);
                // Attaching the callback here routes a dismissal or a show failure back to
                // continueAfterAd.
                interstitialAd.setFullScreenContentCallback(new AdFullScreenCallback(HomeActivity.this));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("HomeActivity", loadAdError.getMessage());
                // A failed load leaves no ad, so later requests continue straight away.
                HomeActivity.this.setInterstitialAd(null);
            }
        });
    }

    // Shows the interstitial if one is loaded; otherwise continues right away
    private final void showAdThenContinue() {
        if (this.interstitialAd != null) {
            InterstitialAd ad = this.interstitialAd;
            // This returns without continuing. AdFullScreenCallback calls continueAfterAd when the
            // ad is dismissed or fails to show.
            ad.show(this);
            return;
        }
        continueAfterAd();
    }

    /**
     * Serves drawer picks: privacy opens PrivacyPolicyActivity, rate opens the store listing, and
     * share sends a plain-text link. Unknown ids start nothing. It returns false for every item,
     * so NavigationView does not mark the tapped item as selected.
     */
    private static final boolean handleNavigationItem(HomeActivity homeActivity, MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.nav_privacy:
                intent = new Intent(homeActivity.getApplicationContext(), PrivacyPolicyActivity.class);
                break;
            case R.id.nav_rate:
                try {
                    // It tries the market: scheme first and returns at once on success. If no app
                    // handles it, the catch builds the web store URL, which is started below.
                    homeActivity.startActivity(homeActivity.createStoreIntent("market://details"));
                    return false;
                } catch (ActivityNotFoundException e) {
                    intent = homeActivity.createStoreIntent("https://play.google.com/store/apps/details");
                    break;
                }
            case R.id.nav_share:
                intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", "Hey, download this app at: https://play.google.com/store/apps/details?id=com.dalvizo.banner");
                intent.setType("text/plain");
                break;
            default:
                return false;
        }
        homeActivity.startActivity(intent);
        return false;
    }

    /**
     * Opens the start-side drawer when it is closed, otherwise closes it.
     */
    private static final void toggleDrawer(HomeActivity homeActivity, View view) {
        if (!homeActivity.binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            homeActivity.binding.drawerLayout.openDrawer(GravityCompat.START);
            return;
        }
        homeActivity.binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The bubble bar calls this with the tapped view and its index. It sets the title for that
     * tab, then smoothly scrolls the pager to the same index.
     */
    private static final void handleBottomNavigation(HomeActivity homeActivity, View view, int position) {
        // For example, tapping the search item titles the tab Create Custom; any id other than
        // home, search and profile list gets Saved Poster Images.
        if (view.getId() == R.id.l_item_home) {
            homeActivity.showHomeTab();
        } else {
            // Tabs other than home show their own title. position is the tab index passed on to the
            // pager.
            homeActivity.showTitle(view.getId() == R.id.l_item_search ? "Create Custom" : view.getId() == R.id.l_item_profile_list ? "Edit Saved Templates" : "Saved Poster Images");
        }
        homeActivity.binding.viewPager.setCurrentItem(position, true);
    }

    /**
     * The close button acts like Back, which also resets the title bar to the home state.
     */
    private static final void handleCloseClick(HomeActivity homeActivity, View view) {
        homeActivity.onBackPressed();
    }

    /**
     * Unlike showTitle, this resets the bar unconditionally.
     */
    private final void showHomeTab() {
        this.binding.btnClose.setVisibility(View.GONE);
        this.binding.navigationIcon.setVisibility(View.VISIBLE);
        this.binding.titleView.setText("POSTER TEMPLATES");
    }

    /**
     * The fields are set before showAdThenContinue because continueAfterAd may run later, when the
     * ad is dismissed, and reads them then.
     */
    public final void setEditParams(int position, String tempType, String ratio) {
        this.position = position;
        this.tempType = tempType;
        this.ratio = ratio;
        showAdThenContinue();
    }

    /**
     * The URI is kept for continueAfterAd, which runs now or after the interstitial closes.
     */
    public final void setShareUri(Uri uri) {
        this.shareUri = uri;
        showAdThenContinue();
    }

    @Override
    public void onBackPressed() {
        // super runs first, so Back leaves or pops as usual, and the title bar is then reset to
        // home.
        super.onBackPressed();
        showHomeTab();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = HomeScreenBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        // The interstitial is requested only when ads are enabled and the config reports status 1;
        // otherwise every edit or share continues at once.
        if (AdUtils.isAdsEnabled(this)) {
            AdConfig adConfig = AdUtils.adConfig;
            if (adConfig != null && adConfig.getAdStatus() == 1) {
                loadInterstitialAd();
            }
        }
        this.binding.navigationView.setNavigationItemSelectedListener(item -> handleNavigationItem(this, item));
        this.binding.navigationIcon.setOnClickListener(view -> toggleDrawer(this, view));
        this.binding.bubbleNavigation.setTypeface(Typeface.createFromAsset(getAssets(), "rubik.ttf"));
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Lifecycle lifecycle = getLifecycle();
        this.pagerAdapter = new TabPagerAdapter(supportFragmentManager, lifecycle);
        this.binding.viewPager.setAdapter(this.pagerAdapter);
        // With swiping off, pages change only through setCurrentItem, which the bubble bar drives.
        this.binding.viewPager.setUserInputEnabled(false);
        ViewPager2 viewPager2 = this.binding.viewPager;
        RecyclerView.Adapter adapter = this.binding.viewPager.getAdapter();
        // Using the adapter's item count keeps every tab page alive while switching; the adapter
        // was just set, so it is not null here.
        viewPager2.setOffscreenPageLimit(adapter.getItemCount());
        // This keeps the bubble bar in step with the pager, including page changes made by
        // setCurrentItem.
        this.binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                HomeActivity.this.binding.bubbleNavigation.setCurrentActiveItem(position);
            }
        });
        this.binding.bubbleNavigation.setNavigationChangeListener((view, i) -> handleBottomNavigation(this, view, i));
        this.binding.btnClose.setOnClickListener(view -> handleCloseClick(this, view));
    }

    /**
     * This stores the flag that continueAfterAd uses to choose between the editor and the share
     * screen.
     */
    public final void setTemplateMode(boolean templateMode, boolean shareMode) {
        this.templateMode = templateMode;
    }

    public final void selectTemplatesTab(int position) {
        this.binding.bubbleNavigation.setCurrentActiveItem(1);
    }

    /**
     * Both the load callback and AdFullScreenCallback call this; null means there is no ad to
     * show.
     */
    public final void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    private final Intent createStoreIntent(String storeUrl) {
        String format = String.format("%s?id=%s", storeUrl, getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(format));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
