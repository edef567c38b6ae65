/*
 * Shows the device's saved images in a two-column staggered grid and passes a tapped image's Uri
 * to the host HomeActivity. On Android 10 (Q) and newer it observes a LiveData of content URIs
 * from the CropViewModel; on older versions it observes a LiveData of File objects. A successful
 * result is stored in images or files, and refreshAdapter builds a new LocalImageAdapter from it
 * and re-attaches the click and delete listeners. The click listener repeats the same SDK check,
 * so it reads from the list the adapter was built from. The view model is created lazily through
 * Koin's factory and kept in this fragment's ViewModelStore.
 */
package app.crop;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.async.Resource;
import app.callbacks.DeleteCallback;
import app.databinding.GalleryBinding;
import app.display.ScreenUtils;
import app.posters.LocalImageAdapter;
import utils.Preferences;
import app.viewmodel.CropViewModel;

import com.dalvizo.banner.activity.homeactivity.HomeActivity;
import com.dalvizo.banner.utility.ResultStatus;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.androidx.viewmodel.ViewModelOwner;
import org.koin.androidx.viewmodel.ext.android.GetViewModelFactoryKt;
import org.koin.core.qualifier.Qualifier;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class GalleryFragment extends Fragment {
    public static final Companion Companion = new Companion();
    private LocalImageAdapter adapter;
    private GalleryBinding binding;
    private ArrayList<Uri> images;
    private File[] files;
    /**
     * Holds the CropViewModel until getViewModel first reads it. LazyThreadSafetyMode.NONE adds no
     * locking, so it should only be read from one thread.
     */
    private final Lazy viewModel;

    public GalleryFragment() {
        super();
        final Function0 ownerProducer = new FragmentOwnerProvider(this);
        // Qualifier and parameters are null, so Koin resolves the default CropViewModel definition
        // with no extra parameters.
        this.viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelSupplier(this, null, ownerProducer, null));
    }

    /**
     * Must run after every new adapter is created, because each adapter instance starts without
     * listeners; it does nothing while adapter is null.
     */
    private final void bindAdapterListener() {
        LocalImageAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.setDeleteCallback(new GalleryFragment.OnMultiSelectCallback());
            currentAdapter = this.adapter;
            if (currentAdapter != null) {
                currentAdapter.setItemClickListener(new PosterSelectListener() {
                    @Override
                    public void onItemSelected(int itemPosition, String value) {
                        // The cast assumes the host is a HomeActivity (ClassCastException
                        // otherwise), and requireNonNull throws if the fragment is detached.
                        HomeActivity user = (HomeActivity) GalleryFragment.this.getActivity();
                        Objects.requireNonNull(user);
                        user.setTemplateMode(false, true);
                        Uri uri;
                        // Example: tapping position 3 on API 29 shares images.get(3), while on API
                        // 28 it shares Uri.fromFile(files[3]); a position past the list's end
                        // throws.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ArrayList<Uri> uris = GalleryFragment.this.images;
                            // If no URI list has loaded yet, a null Uri is passed to setShareUri.
                            uri = uris == null ? null : uris.get(itemPosition);
                        } else {
                            File[] imageFiles = GalleryFragment.this.files;
                            Objects.requireNonNull(imageFiles);
                            uri = Uri.fromFile(imageFiles[itemPosition]);
                        }

                        user.setShareUri(uri);
                    }
                });
            }
        }

    }

    private final CropViewModel getViewModel() {
        return (CropViewModel) this.viewModel.getValue();
    }

    /**
     * Observers are tied to the view lifecycle owner, so they stop receiving updates when the view
     * is destroyed.
     */
    private final void observeData() {
        LiveData data;
        LifecycleOwner owner;
        Observer observer;
        // Android 10 and newer load content URIs, older versions load files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            data = this.getViewModel().getImageUris();
            owner = this.getViewLifecycleOwner();
            final GalleryFragment fragment = this;
            observer = (Observer<Resource>) it -> GalleryFragment.onUrisLoaded(fragment, it);
            data.observe(owner, observer);
        } else {
            data = this.getViewModel().getImageFiles();
            owner = this.getViewLifecycleOwner();
            final GalleryFragment fragment = this;
            observer = (Observer<Resource>) it -> GalleryFragment.onFilesLoaded(fragment, it);
            data.observe(owner, observer);
        }

    }

    /**
     * Only a SUCCESS result with non-null data changes anything; other statuses and null data keep
     * the current list and adapter. The data is cast unchecked to ArrayList, so any other type
     * throws ClassCastException.
     */
    private static final void onUrisLoaded(GalleryFragment fragment, Resource it) {
        if (it != null) {
            switch (it.getStatus()) {
                case SUCCESS: {
                    ArrayList list = (ArrayList) it.getData();
                    if (list == null) {
                        break;
                    }

                    fragment.images = list;
                    fragment.refreshAdapter();
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Same handling as onUrisLoaded, except the data must be a File[] array.
     */
    private static final void onFilesLoaded(GalleryFragment fragment, Resource it) {
        if (it != null) {
            switch (it.getStatus()) {
                case SUCCESS: {
                    File[] loadedFiles = (File[]) it.getData();
                    if (loadedFiles == null) {
                        break;
                    }

                    fragment.files = loadedFiles;
                    fragment.refreshAdapter();
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * A URI list takes precedence over a file array. If neither has loaded, the placeholder stays
     * visible and no adapter is built, but any existing adapter gets its listeners set again.
     */
    private final void refreshAdapter() {
        if (this.images != null) {
            this.binding.placeholder.getRoot().setVisibility(View.GONE);
            ArrayList<Uri> data = this.images;
            if (data != null) {
                Log.e("data", "=======" + data.size());
                Context context = this.requireContext();
                // The full display width from ScreenUtils is passed as the adapter's width
                // argument.
                int columnWidth = ScreenUtils.getDisplaySize().width();
                // Replaces the previous adapter, which discards its listeners; that is why
                // bindAdapterListener runs at the end.
                this.adapter = new LocalImageAdapter(context, data, columnWidth);
                this.binding.recyclerView.setAdapter(this.adapter);
            }
        } else if (this.files != null) {
            this.binding.placeholder.getRoot().setVisibility(View.GONE);
            if (this.files != null) {
                Context context = this.requireContext();
                File[] imageFiles = this.files;
                int columnWidth = ScreenUtils.getDisplaySize().width();
                this.adapter = new LocalImageAdapter(context, imageFiles, columnWidth);
                this.binding.recyclerView.setAdapter(this.adapter);
            }
        }

        this.bindAdapterListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept in a field because refreshAdapter and onViewCreated read its
        // recyclerView and placeholder.
        GalleryBinding inflated = GalleryBinding.inflate(inflater, null, false);
        this.binding = inflated;
        ConstraintLayout root = inflated.getRoot();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observes again on each resume, so the grid can reflect images saved while the screen was
        // hidden.
        this.observeData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = this.requireContext();
        ScreenUtils.getScreenSize(context).width();
        new Preferences(this.getContext());
        // Two spans with orientation 1, which is StaggeredGridLayoutManager.VERTICAL.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, 1);
        this.binding.recyclerView.setLayoutManager(layoutManager);
        // Runs after the layout manager is set, so the first adapter goes into a configured
        // RecyclerView.
        this.observeData();
    }

    /**
     * Gives Koin's factory this fragment as the ViewModelOwner, so the view model lives in the
     * fragment's own store.
     */
    private static final class FragmentOwnerProvider implements Function0<ViewModelOwner> {
        final Fragment fragment;

        public FragmentOwnerProvider(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final ViewModelOwner invoke() {
            return ViewModelOwner.Companion.from(this.fragment);
        }
    }

    /**
     * Invoked once by the Lazy on first access; it builds a ViewModelProvider with Koin's factory
     * and returns the CropViewModel.
     */
    private static final class ViewModelSupplier implements Function0 {
        final Fragment fragment;
        final Qualifier qualifier;
        final Function0 ownerProducer;
        final Function0 parameters;

        public ViewModelSupplier(Fragment fragment, Qualifier qualifier, Function0 ownerProducer, Function0 parameters) {
            this.fragment = fragment;
            this.qualifier = qualifier;
            this.ownerProducer = ownerProducer;
            this.parameters = parameters;
        }

        @Override
        public final ViewModel invoke() {
            // Koin's view model factory for the class, kept in the owner's ViewModelStore.
            return new ViewModelProvider(this.fragment, GetViewModelFactoryKt.getViewModelFactory(this.ownerProducer,
                    Reflection.getOrCreateKotlinClass(CropViewModel.class), this.qualifier, this.parameters, null,
                    AndroidKoinScopeExtKt.getKoinScope(this.fragment))).get(CropViewModel.class);
        }
    }

    /**
     * Adapts the untyped DeleteCallback arguments to typed ones; position must be a Number and the
     * others must match their casts, or a ClassCastException is thrown.
     */
    public static final class OnMultiSelectCallback implements DeleteCallback {
        OnMultiSelectCallback() {
        }

        @Override
        public void onDelete(Object selectedItem, Object position, Object a, Object v) {
            onItemsSelected((ArrayList) selectedItem, ((Number) position).intValue(), (String) a, (Context) v);
        }

        // Selections are not acted on in this screen.
        public void onItemsSelected(ArrayList<String> selectedItem, int position, String a, Context v) {
        }
    }

    /**
     * newInstance takes no arguments because the fragment loads its data from the view model.
     */
    public static final class Companion {
        private Companion() {
        }

        public final GalleryFragment newInstance() {
            return new GalleryFragment();
        }
    }
}
