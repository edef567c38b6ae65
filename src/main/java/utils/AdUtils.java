package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;

import com.dalvizo.banner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.async.AdConfig;

/**
 * Ads gate and shared screen helpers: network check, the interstitial settings, toolbar back
 * navigation, the editor's panel animations and saving a bitmap as a PNG.
 */
public final class AdUtils {
    /**
     * Interstitials on (status 1), loaded from Google's public test interstitial unit.
     */
    public static AdConfig adConfig = new AdConfig(1, "ca-app-pub-3940256099942544/1033173712");

    private AdUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Ads need a network and are off while the "isAdsDisabled" preference is set.
     */
    public static boolean isAdsEnabled(Context context) {
        return isNetworkAvailable(context) && !new Preferences(context).getBoolean("isAdsDisabled", false);
    }

    /**
     * The toolbar's navigation (up) icon goes back.
     */
    public static void setupToolbarNavigation(Toolbar toolbar, Activity activity) {
        toolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
    }

    public static Animation loadFadeAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.anim_fade);
    }

    public static Animation loadCollapseAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.anim_collapse);
    }

    public static Animation loadShowAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.anim_show);
    }

    public static Animation loadHideAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.anim_hide);
    }

    /**
     * Writes the bitmap as a PNG under the app's files folder and returns its path, or null when
     * it cannot be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), "poster_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
