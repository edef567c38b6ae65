/*
 * Shows one category's posters in a two-column grid and loads more as the user scrolls. onCreate
 * reads the poster list, category id, name and ratio from the arguments set by
 * Companion.newInstance. onViewCreated copies the posters into items, gives them to a
 * PosterDataProvider and builds a ThumbAdapter from the provider's list. An EndlessScrollListener
 * calls refreshWithDelay, which shows a loading row and, three seconds later, appends
 * provider.loadMoreItems(). Tapping a poster requests storage permissions with Dexter and opens
 * DownloadActivity once all are granted; a permanently denied permission leads to a dialog that
 * links to the app's settings.
 */
package app.crop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.OnRefreshListener;
import app.databinding.MainPosterFragmentBinding;
import app.posters.ThumbAdapter;
import app.utils.EndlessScrollListener;
import app.utils.GridSpacingItemDecoration;
import app.utils.PosterDataProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.dalvizo.banner.R;
import com.dalvizo.banner.activity.homeactivity.DownloadActivity;
import com.dalvizo.banner.activity.homeactivity.HomeActivity;
import com.dalvizo.banner.model.PosterThumbFull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import utils.Preferences;

public final class TemplateCategoryFragment extends Fragment {
    public static final Companion Companion = new Companion();
    private ThumbAdapter posterAdapter;
    private GridLayoutManager gridLayoutManager;
    private EndlessScrollListener scrollListener;
    private PosterDataProvider dataProvider;
    /**
     * Read from the "data" argument; onViewCreated calls requireNonNull on it, so the fragment
     * must be created with arguments.
     */
    private ArrayList<PosterThumbFull> posters;
    private int categoryId;
    private String categoryName;
    public MainPosterFragmentBinding binding;
    /**
     * Replaced by a fresh list in onViewCreated, so a recreated view starts again from the
     * original posters only.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private String ratio = "";

    // Shows the loading row, then appends the next page after a delay.
    @SuppressLint({"NotifyDataSetChanged"})
    private final void refreshWithDelay() {
        ThumbAdapter adapter = this.posterAdapter;
        Objects.requireNonNull(adapter);
        // The no-argument Handler posts to the calling thread's Looper, so the append runs on the
        // same thread that scroll callbacks use.
        adapter.showLoading();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Runs 3000 ms after the loading row is shown.
                TemplateCategoryFragment.appendNextPage(TemplateCategoryFragment.this);
            }
        }, 3000L);
    }

    /**
     * Hides the loading row before appending, so new items do not land behind it. Each
     * requireNonNull throws if it runs before onViewCreated has set the adapter, provider and
     * scroll listener.
     */
    private static final void appendNextPage(TemplateCategoryFragment fragment) {
        ThumbAdapter adapter = fragment.posterAdapter;
        Objects.requireNonNull(adapter);
        adapter.hideLoading();
        adapter = fragment.posterAdapter;
        Objects.requireNonNull(adapter);
        PosterDataProvider provider = fragment.dataProvider;
        Objects.requireNonNull(provider);
        adapter.appendItems(provider.loadMoreItems());
        RecyclerView.Adapter recyclerAdapter = fragment.posterAdapter;
        Objects.requireNonNull(recyclerAdapter);
        // Rebinds the whole list rather than only the appended range.
        recyclerAdapter.notifyDataSetChanged();
        EndlessScrollListener listener = fragment.scrollListener;
        Objects.requireNonNull(listener);
        // Called last, so the scroll listener learns that loading finished only after the new
        // items are in place.
        listener.setLoaded();
    }

    private final void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds a "package:" Uri with this app's package name, which the details-settings action
        // uses to open this app's page.
        Uri uri = Uri.fromParts("package", this.requireActivity().getPackageName(), (String) null);
        intent.setData(uri);
        this.startActivityForResult(intent, 101);
    }

    /**
     * Asks for the same storage permissions as the poster rows. onSameThread delivers Dexter's
     * callbacks on the thread that calls check.
     */
    private final void checkPermissionsAndDownload(int postId, int catId, String thumbUrl) {
        Dexter.withContext(this.getActivity()).withPermissions(PosterListFragment.STORAGE_PERMISSIONS).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues without showing a rationale, so the system permission prompt appears
                // straight away.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // The two checks are independent: if all permissions are granted the download
                // screen opens, and a permission that is denied but not permanently denied leads
                // to neither branch. The extra keys "cat_id", "post_id" and "thumbUrl" are what
                // the intent carries.
                if (report.areAllPermissionsGranted()) {
                    Intent intent = new Intent(TemplateCategoryFragment.this.getActivity(), DownloadActivity.class);
                    intent.putExtra("cat_id", catId);
                    intent.putExtra("post_id", postId);
                    intent.putExtra("thumbUrl", thumbUrl);
                    TemplateCategoryFragment.this.startActivity(intent);
                    TemplateCategoryFragment.this.requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }

                if (report.isAnyPermissionPermanentlyDenied()) {
                    TemplateCategoryFragment.this.showPermissionDialog();
                }

            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public final void onError(DexterError it) {
                TemplateCategoryFragment.showPermissionError(TemplateCategoryFragment.this, it);
            }
        }).onSameThread().check();
    }

    private static final void showPermissionError(TemplateCategoryFragment fragment, DexterError error) {
        // Duration 0 is Toast.LENGTH_SHORT; the DexterError is not shown.
        Toast.makeText(fragment.getActivity(), "Error occurred! ", 0).show();
    }

    /**
     * The positive button cancels the dialog and then opens app settings; the negative button only
     * cancels it.
     */
    private final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                TemplateCategoryFragment.openSettingsFromDialog(TemplateCategoryFragment.this, dialog, id);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                TemplateCategoryFragment.cancelDialog(dialog, id);
            }
        });
        builder.show();
    }

    private static final void openSettingsFromDialog(TemplateCategoryFragment fragment, DialogInterface dialog, int which) {
        dialog.cancel();
        fragment.openAppSettings();
    }

    private static final void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public final MainPosterFragmentBinding getBinding() {
        return this.binding;
    }

    /**
     * Read by the span-size lookup during layout; returns null until onViewCreated has built the
     * adapter.
     */
    public final ThumbAdapter getAdapter() {
        return this.posterAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Preferences(this.getActivity());
        // Without arguments, posters stays null, categoryId stays 0 and categoryName stays null.
        if (this.getArguments() != null) {
            this.posters = this.requireArguments().getParcelableArrayList("data");
            this.categoryId = this.requireArguments().getInt("cat_id");
            this.categoryName = this.requireArguments().getString("cateName");
            // String.valueOf turns a missing "ratio" argument into the four-letter string "null",
            // not a null reference.
            this.ratio = String.valueOf(this.requireArguments().getString("ratio"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainPosterFragmentBinding inflated = MainPosterFragmentBinding.inflate(this.getLayoutInflater(), container, false);
        this.setBinding(inflated);
        View root = this.getBinding().getRoot();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int catId;
        PosterDataProvider provider;
        super.onViewCreated(view, savedInstanceState);
        // The cast requires a HomeActivity host; the title bar shows the category name from the
        // arguments.
        HomeActivity homeActivity = (HomeActivity) this.requireActivity();
        homeActivity.showTitleBar(this.categoryName);
        ArrayList<Object> itemList = new ArrayList<>();
        this.items = itemList;
        ArrayList<PosterThumbFull> posterList = this.posters;
        Objects.requireNonNull(posterList);
        itemList.addAll(posterList);
        FragmentActivity activity = this.getActivity();
        new Preferences(activity);
        this.dataProvider = new PosterDataProvider();
        activity = this.getActivity();
        // Two columns; the spacing decoration below is set up for the same span count.
        this.gridLayoutManager = new GridLayoutManager(activity, 2);
        this.getBinding().rvList.setHasFixedSize(true);
        this.getBinding().rvList.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));
        GridLayoutManager layoutManager = this.gridLayoutManager;
        Objects.requireNonNull(layoutManager);
        // Items of view type 0 take one of the two columns and view type 1 fills the whole row;
        // for example, a type-1 row between posters starts on a new line.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ThumbAdapter adapter = TemplateCategoryFragment.this.getAdapter();
                Objects.requireNonNull(adapter);
                int spanSize;
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        spanSize = 1;
                        break;
                    case 1:
                        spanSize = 2;
                        break;
                    default:
                        spanSize = -1;
                }

                return spanSize;
            }
        });
        this.getBinding().rvList.setLayoutManager(this.gridLayoutManager);
        this.getBinding().rvList.setHasFixedSize(true);
        // Uses the same grid manager as the RecyclerView, so it reads scroll positions from that
        // layout.
        this.scrollListener = new EndlessScrollListener(this.gridLayoutManager);
        EndlessScrollListener listener = this.scrollListener;
        Objects.requireNonNull(listener);
        listener.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                TemplateCategoryFragment.this.refreshWithDelay();
            }
        });
        RecyclerView recyclerView = this.getBinding().rvList;
        EndlessScrollListener scroll = this.scrollListener;
        Objects.requireNonNull(scroll);
        recyclerView.addOnScrollListener(scroll);
        provider = this.dataProvider;
        Objects.requireNonNull(provider);
        // The adapter is built from provider.getItems(), so the pages appended later and the
        // displayed list come from the provider.
        provider.setItems(this.items);
        this.getBinding().rvList.setLayoutManager(this.gridLayoutManager);
        if (this.items != null) {
            catId = this.categoryId;
            provider = this.dataProvider;
            Objects.requireNonNull(provider);
            ArrayList<Object> loadedItems = provider.getItems();
            String currentRatio = this.ratio;
            FragmentActivity hostActivity = this.requireActivity();
            // The adapter receives the category id and ratio from the arguments together with the
            // host activity.
            this.posterAdapter = new ThumbAdapter(catId, loadedItems, currentRatio, hostActivity);
            this.getBinding().rvList.setAdapter(this.posterAdapter);
            ThumbAdapter adapter = this.posterAdapter;
            Objects.requireNonNull(adapter);
            // Only poster taps are handled; category taps are ignored on this screen.
            adapter.setListener(new PosterClickListener() {
                @Override
                public void onPosterClick(int postId, int catId, String thumbUrl) {
                    TemplateCategoryFragment.this.checkPermissionsAndDownload(postId, catId, thumbUrl);
                }

                @Override
                public void onCategoryClick(ArrayList<PosterThumbFull> posterThumbFulls, int catId, String cateName, String ratio) {
                }
            });
        }

    }

    public final void setBinding(MainPosterFragmentBinding binding) {
        this.binding = binding;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument keys must match the ones onCreate reads: "data", "cat_id", "cateName" and
         * "ratio".
         */
        public final TemplateCategoryFragment newInstance(ArrayList<PosterThumbFull> posterList, int catId, String catName, String ratio) {
            TemplateCategoryFragment fragment = new TemplateCategoryFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("data", posterList);
            args.putInt("cat_id", catId);
            args.putString("cateName", catName);
            args.putString("ratio", ratio);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
