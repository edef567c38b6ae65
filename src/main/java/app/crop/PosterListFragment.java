/*
 * Shows categories of poster templates as rows in a list that grows as the user scrolls, and opens
 * a chosen template once storage permission is granted. When the device is online after the view
 * is created, loadPosters observes the view model's result. On success, buildPosterList turns each
 * category into a Snap row in items, and setupRecycler attaches the adapter and scroll listener.
 * scheduleLoad and loadNextPage then move items into the adapter ten at a time, after a delay,
 * using the shared counters loadedCount, pageNumber, pageCount, loading and reachedEnd. A poster
 * tap goes through the Dexter permission check to DownloadActivity, and a category tap pushes
 * TemplateCategoryFragment.
 */
package app.crop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.async.Resource;
import app.databinding.PosterListBinding;
import app.posters.SnapAdapter;
import app.viewmodel.PosterViewModel;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.dalvizo.banner.PosterApplication;
import com.dalvizo.banner.R;
import com.dalvizo.banner.activity.homeactivity.DownloadActivity;
import com.dalvizo.banner.activity.sizeselectionactivity.SizeSelectionActivity;
import com.dalvizo.banner.model.PosterThumbFull;
import com.dalvizo.banner.model.PosterWithList;
import com.dalvizo.banner.model.Snap;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import utils.AdUtils;
import utils.Preferences;
import utils.ViewUtil;

public final class PosterListFragment extends Fragment {
    /**
     * Holds newInstance, which creates the fragment with no arguments.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Asked before a template opens, here and in TemplateCategoryFragment. Writing serves only the
     * direct DCIM save before Android 10 (later saves go through MediaStore, and current versions
     * deny it), so it is asked for only there.
     */
    static final String[] STORAGE_PERMISSIONS = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"} : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    private SnapAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PosterListBinding binding;
    /**
     * Every Snap row built from the fetched categories; the adapter receives only the rows copied
     * so far by loadNextPage.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Passed unchanged as the last argument of every Snap.
     */
    private String categoryId = "0";
    /**
     * Index in items of the next row to copy into the adapter; it only grows.
     */
    private int loadedCount;
    /**
     * Set once the last page has been shown; the scroll listener reads it through isReachedEnd.
     */
    private boolean reachedEnd;
    /**
     * True from a scroll-triggered request until its delayed page arrives; the scroll listener
     * reads it through isLoading.
     */
    private boolean loading;
    /**
     * Pages are counted from 1, so loadNextPage can tell the first page, which has no loading
     * footer to hide, from later ones.
     */
    private int pageNumber = 1;
    /**
     * Recomputed from items.size() on every scheduleLoad, so this starting value is replaced
     * before it is compared.
     */
    private int pageCount = 10;
    /**
     * The view model is built on first use. Mode NONE takes no lock, so the lazy value must only
     * be read from one thread, here the main thread. The owner comes from FragmentProvider;
     * qualifier and parameters are null.
     */
    private final Lazy viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new PosterViewModelProducer(this, null, new FragmentProvider(this), null));


    private Preferences prefs;
    private PosterWithList posters;

    private final PosterViewModel getViewModel() {
        return (PosterViewModel) viewModelLazy.getValue();
    }


    // Moves up to ten more items from the full list into the adapter.
    private static final void loadNextPage(PosterListFragment fragment, ArrayList pageItems) {
        // The counter rises on every pass, so the loop always runs ten times and copies nothing
        // once loadedCount reaches items.size(). pageItems is the fresh list from scheduleLoad.
        int added = 0;
        while (added < 10) {
            added++;
            if (fragment.loadedCount < fragment.items.size()) {
                pageItems.add(fragment.items.get(fragment.loadedCount));
                fragment.loadedCount++;
            }
        }
        // Only pages after the first have a footer to remove, because the footer is added only
        // after a page when more pages remain.
        if (fragment.pageNumber != 1) {
            fragment.adapter.hideLoading();
        }
        fragment.adapter.appendItems(pageItems);
        // This hides the first-load spinner.
        fragment.binding.loadingView.setVisibility(View.GONE);
        // With 23 rows, pageCount is 3: pages 1 and 2 each add ten rows and a footer, and page 3
        // adds rows 20 to 22 and sets reachedEnd. With no rows, pageCount is 0, so page 1 sets
        // reachedEnd at once.
        if (fragment.pageNumber < fragment.pageCount) {
            fragment.adapter.showLoading();
        } else {
            fragment.reachedEnd = true;
        }
        // Cleared only after the rows are appended, so scrolling cannot ask for another page while
        // this one waits out its delay.
        fragment.loading = false;
    }

    private final void checkStoragePermissionAndOpen(int position, int categoryId, String thumbUrl) {
        // The storage permissions must be granted before DownloadActivity opens; a plain denial
        // does nothing.
        Dexter.withContext(getActivity()).withPermissions(STORAGE_PERMISSIONS).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Lets the request go on to the system dialog instead of cancelling it when a
                // rationale would be due.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    Intent intent = new Intent(PosterListFragment.this.getActivity(), DownloadActivity.class);
                    intent.putExtra("cat_id", categoryId);
                    // The poster id is sent under post_id, and categoryId under cat_id.
                    intent.putExtra("post_id", position);
                    intent.putExtra("thumbUrl", thumbUrl);
                    PosterListFragment.this.startActivity(intent);
                    Activity lifecycleActivity = PosterListFragment.this.getActivity();
                    lifecycleActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
                // Checked separately from the grant, so a partial or temporary denial falls
                // through with no message.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    PosterListFragment.onPermanentlyDenied(PosterListFragment.this);
                }
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public final void onError(DexterError dexterError) {
                PosterListFragment.onPermissionError(PosterListFragment.this, dexterError);
            }
        }).onSameThread().check();
    }

    /**
     * The error's details are not shown; the user sees only a short toast.
     */
    private static final void onPermissionError(PosterListFragment fragment, DexterError it) {
        Toast.makeText(fragment.getActivity(), "Error occurred! ", Toast.LENGTH_SHORT).show();
    }


    private final void setupRecycler() {
        // A fresh adapter with an empty list is created on every call; rows reach it only through
        // loadNextPage.
        if (items != null) {
            this.adapter = new SnapAdapter(requireActivity(), new ArrayList());
            binding.recyclerView.setAdapter(this.adapter);
            // Schedules the first page without setting loading; only scroll-triggered pages set
            // the flag.
            scheduleLoad();
            // Uses layoutManager, so onViewCreated must create it before any load can reach this
            // method.
            binding.recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                protected void loadMore() {
                    // Set before the page number rises, so the listener sees a load in progress
                    // until loadNextPage clears it.
                    PosterListFragment.setLoading(PosterListFragment.this, true);
                    PosterListFragment posterListFragment = PosterListFragment.this;
                    PosterListFragment.setPageNumber(posterListFragment, PosterListFragment.getPageNumber(posterListFragment) + 1);
                    PosterListFragment.this.scheduleLoad();
                }

                @Override
                public boolean isLastPage() {
                    return PosterListFragment.isReachedEnd(PosterListFragment.this);
                }

                @Override
                public boolean isLoading() {
                    return PosterListFragment.isLoading(PosterListFragment.this);
                }
            });
            adapter.setListener(new PosterClickListener() {
                @Override
                public void onPosterClick(int position, int categoryId, String thumbUrl) {
                    // The first value is the poster's position as given by the adapter; it is
                    // passed on as post_id.
                    PosterListFragment.startDownload(PosterListFragment.this, position, categoryId, thumbUrl);
                }

                @Override
                public void onCategoryClick(ArrayList<PosterThumbFull> it, int categoryId, String categoryName, String posterRatio) {
                    PosterListFragment.this.showCategory(it, categoryId, categoryName, posterRatio);
                }
            });
        }
    }

    /**
     * Shown only after a permanent denial, since the system dialog can no longer ask for the
     * permission.
     */
    private final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                PosterListFragment.onGoToSettingsClicked(PosterListFragment.this, dialogInterface, i);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                PosterListFragment.onCancelClicked(dialogInterface, i);
            }
        });
        builder.show();
    }

    private static final void onGoToSettingsClicked(PosterListFragment fragment, DialogInterface dialog, int which) {
        dialog.cancel();
        fragment.openAppSettings();
    }

    private static final void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Static accessors like this let the anonymous listeners read and write the fragment's private
     * paging and permission state.
     */
    public static final int getPageNumber(PosterListFragment fragment) {
        return fragment.pageNumber;
    }

    public static final boolean isReachedEnd(PosterListFragment fragment) {
        return fragment.reachedEnd;
    }

    public static final boolean isLoading(PosterListFragment fragment) {
        return fragment.loading;
    }

    public static final void startDownload(PosterListFragment fragment, int position, int categoryId, String thumbUrl) {
        fragment.checkStoragePermissionAndOpen(position, categoryId, thumbUrl);
    }

    public static final void setPageNumber(PosterListFragment fragment, int pageNumber) {
        fragment.pageNumber = pageNumber;
    }

    public static final void setLoading(PosterListFragment fragment, boolean loading) {
        fragment.loading = loading;
    }

    public static final void onPermanentlyDenied(PosterListFragment fragment) {
        fragment.showPermissionDialog();
    }

    private final void setupRetryButton() {
        binding.noInternetLayout.offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PosterListFragment.onRetryClicked(PosterListFragment.this, view);
            }
        });
    }

    private static final void onRetryClicked(PosterListFragment fragment, View view) {
        // While still offline the click does nothing and the offline layout stays visible.
        if (AdUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.binding.noInternetLayout.getRoot().setVisibility(View.GONE);
            // Fetches again; rows from the new result are appended to whatever items already
            // holds.
            fragment.loadPosters();
        }
    }

    /**
     * One Snap row per category in posters. Each cat_id must parse as an int, or Integer.parseInt
     * throws NumberFormatException. Rows are appended; this method does not clear items.
     */
    private final void buildPosterList() {
        int size = posters.getData().size();
        int i = 0;
        // Walks positions 0 to size - 1, then sets up the list once; an empty category list still
        // gets an adapter and a first page.
        while (true) {
            int position = i;
            i++;
            if (position < size) {
                String cat_name = posters.getData().get(position).getCat_name();
                ArrayList<PosterThumbFull> poster_list = posters.getData().get(position).getPoster_list();
                // Looks up the category three times by position; each Snap takes the centred
                // gravity, name, poster list, parsed id and categoryId.
                items.add(new Snap(Gravity.CENTER_HORIZONTAL, cat_name, poster_list, Integer.parseInt(posters.getData().get(position).getCat_id()), this.categoryId));
            } else {
                setupRecycler();
                return;
            }
        }
    }

    private final void loadPosters() {
        // Observing with the view's lifecycle stops updates once the view is destroyed, so the
        // callback never touches a stale binding.
        getViewModel().fetchPosters(String.valueOf(PosterApplication.Companion.getInstance().getSsh()), 1, 0, "0").observe(getViewLifecycleOwner(), result -> PosterListFragment.onPostersLoaded(this, result));
    }

    private static final void onPostersLoaded(PosterListFragment fragment, Resource result) {
        // A null result is ignored.
        if (result != null) {
            switch (result.getStatus()) {
                case ERROR:
                    // The error layout stays on screen; its button leaves this list and opens
                    // SizeSelectionActivity instead of retrying.
                    fragment.binding.errorLayout.getRoot().setVisibility(View.VISIBLE);
                    fragment.binding.errorLayout.reconnectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            PosterListFragment.onErrorActionClicked(fragment, view);
                        }
                    });
                    return;
                case SUCCESS:
                    PosterWithList posterWithList = (PosterWithList) result.getData();
                    // A success without data changes nothing and leaves the spinner showing.
                    if (posterWithList != null) {
                        fragment.setPosters(posterWithList);
                        fragment.buildPosterList();
                        return;
                    }
                    return;
                // Any other status, such as one still in progress, waits for the next value.
                default:
                    return;
            }
        }
    }

    private static final void onErrorActionClicked(PosterListFragment fragment, View it) {
        fragment.startActivity(new Intent(fragment.getActivity(), SizeSelectionActivity.class));
    }


    private final void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package URI built from this app's package name opens the system settings page for this
        // app.
        intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
        // Request code 101 tags the settings screen launch.
        startActivityForResult(intent, 101);
    }

    // Shows the next batch of items after a short delay.
    public final void scheduleLoad() {
        // A new list for each page, so appendItems receives only that page's rows.
        ArrayList pageItems = new ArrayList();
        // Ten rows per page: 23 rows give 2.3, which rounds up to 3 pages.
        this.pageCount = ceilPages(((double) items.size()) / 10.0d);
        // Posted to the main looper, so loadNextPage runs on the UI thread three seconds later
        // even when called from a scroll callback.
        new Handler(Looper.getMainLooper()).postDelayed(() -> PosterListFragment.loadNextPage(this, pageItems), 3000);
    }

    // Rounds up any fractional part.
    public final int ceilPages(double total) {
        // Examples: 2.05 returns 3, 2.5 returns 3, 2.0 returns 2.
        return (int) Math.ceil(total);
    }


    public final void setPosters(PosterWithList posters) {
        this.posters = posters;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching; the fragment manager adds the returned
        // root itself.
        PosterListBinding binding = PosterListBinding.inflate(getLayoutInflater(), container, false);
        this.binding = binding;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.prefs = new Preferences(getContext());
        if (AdUtils.isNetworkAvailable(getActivity())) {
            // Ads are turned back on whenever the screen opens online; an offline open leaves the
            // stored flag as it was.
            prefs.putBoolean("isAdsDisabled", false);
        }
        ViewUtil.setUp(binding.headerView);
        setupRetryButton();
        // Must exist before loadPosters, since setupRecycler passes it to the scroll listener.
        this.layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(this.layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        if (AdUtils.isNetworkAvailable(getActivity())) {
            binding.noInternetLayout.getRoot().setVisibility(View.GONE);
            loadPosters();
            return;
        }
        binding.noInternetLayout.getRoot().setVisibility(View.VISIBLE);
    }

    public final void showCategory(ArrayList<PosterThumbFull> it, int categoryId, String categoryName, String posterRatio) {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TemplateCategoryFragment fragment = (TemplateCategoryFragment) fragmentManager.findFragmentByTag("template_category_from");
        if (fragment != null) {
            // Any earlier category screen under the same tag is removed first, so only one is held
            // in the container.
            transaction.remove(fragment);
        }
        transaction.add(R.id.frameContainerPoster, TemplateCategoryFragment.Companion.newInstance(it, categoryId, categoryName, posterRatio), "template_category_from");
        // Back pops this transaction, removing the category screen and showing the list again.
        transaction.addToBackStack("template_category_from");
        try {
            // commit throws IllegalStateException after the host's state is saved; the exception
            // is caught and printed, so the screen is then simply not shown.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final PosterListFragment newInstance() {
            return new PosterListFragment();
        }
    }
}
