/*
 * Lets the user pick a source image, crop it in a CropImageView and hand the saved result to the
 * hosting StickerImageActivity. onViewCreated settles the source Uri from the arguments, or else
 * from the "uri" string argument. requestCrop then asks for read storage permission and loads the
 * image with frameRect as its initial frame. The ratio, rotate and pick buttons share one click
 * listener. The done button runs saveCroppedImage, which crops off the main thread, writes a PNG
 * into the cache directory and passes its path on. Every Rx chain goes into disposables, which is
 * cleared when the view is destroyed.
 */
package app.crop;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.isseiaoki.simplecropview.CropImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dalvizo.banner.R;
import com.dalvizo.banner.activity.stickeractivity.StickerImageActivity;

import app.databinding.FragmentCropBinding;
import utils.AppConfig;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.viewmodel.CropViewModel;
import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CropFragment extends Fragment {
    /**
     * CropFragmentFactory gives each instance its source image as the "uri" argument, which
     * onViewCreated reads when no other Uri was supplied.
     */
    public static final CropFragmentFactory factory = new CropFragmentFactory(null);

    /**
     * Set in onCreateView and never cleared, so it must not be read before the view is created.
     */
    public FragmentCropBinding binding;

    private RxPermissions rxPermissions;
    /**
     * Image being cropped; saveCroppedImage passes it to crop(), so requestCrop or onViewCreated
     * must have set it first.
     */
    private Uri sourceUri;
    /**
     * Initial crop frame given to the crop view on load; null unless the arguments or restored
     * state supply one.
     */
    private RectF frameRect;

    private ActivityResultLauncher<String> pickImageLauncher;
    /**
     * Holds the CropViewModel, built on the first getValue through ViewModelSupplier; mode NONE
     * takes no lock, and it is read only from lifecycle callbacks.
     */
    private final Lazy viewModelLazy;


    /**
     * Holds the load and save subscriptions so that one clear in onDestroyView stops them all.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * show builds the dialog, and hideLoading later reaches it again through getDialog.
     */
    private AppConfig loadingDialog = new AppConfig();

    /**
     * The only format used here, so saved files are PNG and getExtension yields "png".
     */
    private final Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;

    public CropFragment() {
        FragmentOwnerSupplier ownerProducer = new FragmentOwnerSupplier(this);
        // The supplier gets the owner producer plus a null qualifier and null parameters; nothing
        // is built until getViewModel runs.
        viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelSupplier(this, null, ownerProducer, null));
        // Registered in the constructor because result launchers must be registered before the
        // fragment is created; picked Uris go to onImagePicked.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> onImagePicked(this, uri));
    }

    /**
     * Creates filesDir/simplecropview and any missing parents. Returns its path, or an empty
     * string when the directory cannot be written, in which case createOutputUri gets a path
     * beginning "/scv".
     */
    private final String getImageDir() {
        StringBuilder path = new StringBuilder();
        path.append(requireActivity().getFilesDir().getPath());
        path.append("/simplecropview");
        final File dir = new File(path.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.canWrite() ? dir.getPath() : "";
    }

    /**
     * JPEG maps to "jpeg"; PNG and any other format map to "png".
     */
    private final String getExtension(Bitmap.CompressFormat format) {
        return format == Bitmap.CompressFormat.JPEG ? "jpeg" : "png";
    }

    private final CropViewModel getViewModel() {
        return (CropViewModel) viewModelLazy.getValue();
    }

    // Loads the image into the crop view once the read storage permission is granted.
    private final Disposable requestCrop(final Uri uri) {
        // Stored before the permission request, so a save started meanwhile already crops this
        // Uri.
        sourceUri = uri;
        RxPermissions permissions = rxPermissions;

        // A denied permission is filtered out and the chain completes without loading. Load
        // failures reach ignoreError, which discards them. rxPermissions must already exist, so
        // onViewCreated creates it before the first call.
        return permissions.request("android.permission.READ_EXTERNAL_STORAGE")
                .filter(CropFragment::isGranted)
                .flatMapCompletable(it -> cropImage(this, uri, it))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CropFragment::doNothing, CropFragment::ignoreError);
    }

    private static final boolean isGranted(Boolean it) {
        return it;
    }

    /**
     * Runs only for a granted result, so the Boolean goes unused. It completes once the crop view
     * has loaded the image in thumbnail mode with the current frameRect.
     */
    private static final CompletableSource cropImage(CropFragment fragment, Uri uri, Boolean it) {
        return fragment.getBinding().cropImageView
                .load(uri)
                .useThumbnail(true)
                .initialFrameRect(fragment.frameRect)
                .executeAsCompletable();
    }

    private static final void doNothing() {
    }

    private static final void ignoreError(Throwable it) {
    }

    /**
     * Applies the Bundle from the view model's state LiveData under the same keys
     * onSaveInstanceState writes; a null Bundle leaves both fields unchanged.
     */
    private static final void restoreState(CropFragment fragment, Bundle it) {
        if (it != null) {
            fragment.frameRect = (RectF) it.getParcelable("FrameRect");
            fragment.sourceUri = (Uri) it.getParcelable("SourceUri");
        }
    }

    /**
     * GetContent delivers null when no image is chosen, and that case is ignored.
     */
    private static final void onImagePicked(CropFragment fragment, Uri uri) {
        if (uri != null) {
            fragment.disposables.add(fragment.requestCrop(uri));
        }
    }

    private final void pickImage() {
        pickImageLauncher.launch("image/*");
    }

    /**
     * Made non-cancelable so a back press cannot close it while the save runs; hideLoading closes
     * it instead.
     */
    private final void showLoading() {
        AppConfig dialogHelper = loadingDialog;
        Context context = requireContext();
        dialogHelper.show(context, "Please Wait...");
        Dialog dialog = dialogHelper.getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        }

    }

    /**
     * Each control routes through the single clickListener, which onButtonClick dispatches on the
     * view id.
     */
    private final void setClickListeners() {
        getBinding().view1.setOnClickListener(this.clickListener);
        getBinding().view2.setOnClickListener(this.clickListener);
        getBinding().view3.setOnClickListener(this.clickListener);
        getBinding().view4.setOnClickListener(this.clickListener);
        getBinding().view5.setOnClickListener(this.clickListener);
        getBinding().view6.setOnClickListener(this.clickListener);
        getBinding().view7.setOnClickListener(this.clickListener);
        getBinding().view8.setOnClickListener(this.clickListener);
        getBinding().view9.setOnClickListener(this.clickListener);
        getBinding().view10.setOnClickListener(this.clickListener);
        getBinding().view11.setOnClickListener(this.clickListener);
        getBinding().view12.setOnClickListener(this.clickListener);
        getBinding().view13.setOnClickListener(this.clickListener);
        getBinding().view14.setOnClickListener(this.clickListener);
        getBinding().view15.setOnClickListener(this.clickListener);
        getBinding().view16.setOnClickListener(this.clickListener);
    }

    private final View.OnClickListener clickListener = view -> onButtonClick(CropFragment.this, view);

    /**
     * Ids not listed here do nothing. Preset shapes use CropMode values, while 2:3, 3:2 and the
     * custom 7:5 go through setCustomRatio.
     */
    private static final void onButtonClick(CropFragment fragment, View view) {
        switch (view.getId()) {
            case R.id.button16_9 -> fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
            case R.id.button1_1 -> fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            case R.id.button2_3 -> fragment.getBinding().cropImageView.setCustomRatio(2, 3);
            case R.id.button3_2 -> fragment.getBinding().cropImageView.setCustomRatio(3, 2);
            case R.id.button3_4 -> fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
            case R.id.button4_3 -> fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
            case R.id.button9_16 -> fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
            case R.id.buttonCircle -> fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
            case R.id.buttonCustom -> fragment.getBinding().cropImageView.setCustomRatio(7, 5);
            case R.id.buttonDone -> fragment.disposables.add(fragment.saveCroppedImage());
            case R.id.buttonFitImage -> fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
            case R.id.buttonFree -> fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.FREE);
            case R.id.buttonPickImage -> fragment.pickImage();
            case R.id.buttonRotateLeft -> fragment.getBinding().cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
            case R.id.buttonRotateRight -> fragment.getBinding().cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            case R.id.buttonShowCircleButCropAsSquare ->
                    fragment.getBinding().cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
        }
    }

    /**
     * Builds a name from "scv", a yyyyMMdd_HHmmss stamp and the extension under getImageDir, and
     * describes that file in content values. Calling getImageDir also creates the directory.
     */
    private final Uri createOutputUri(Bitmap.CompressFormat format) {
        long currentMillis = System.currentTimeMillis();
        Date date = new Date(currentMillis);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = timeStampFormat.format(date);
        String imageDir = getImageDir();
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("scv");
        nameBuilder.append(timestamp);
        nameBuilder.append(".");
        nameBuilder.append(getExtension(format));
        String imageName = nameBuilder.toString();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(imageDir);
        pathBuilder.append("/");
        pathBuilder.append(imageName);
        String imagePath = pathBuilder.toString();

        // The content values are built but never inserted; the result goes to the cache directory.
        File imageFile = new File(imagePath);
        ContentValues values = new ContentValues();
        values.put("title", timestamp);
        values.put("_display_name", imageName);
        values.put("mime_type", "image/" + getExtension(format));
        values.put("_data", imagePath);
        // Date columns take seconds, so 12345 ms becomes 12.
        currentMillis /= (long) 1000;
        values.put("date_added", currentMillis);
        values.put("date_modified", currentMillis);
        // _size is put only when a file already exists at that path.
        if (imageFile.exists()) {
            values.put("_size", imageFile.length());
        }

        requireActivity().getContentResolver();
        // The returned name always ends in .png, whatever format was passed. Its millisecond stamp
        // is read again, so it can differ from the one above.
        String destinationFileName = "SampleCropImage" + System.currentTimeMillis() + ".png";
        Uri uri = Uri.fromFile(new File(requireActivity().getCacheDir(), destinationFileName));
        return uri;
    }

    private final Uri createDefaultOutputUri() {
        return this.createOutputUri(this.outputFormat);
    }

    // Crops in the background with a loading dialog shown, saves the bitmap and passes its path on.
    private final Disposable saveCroppedImage() {
        // subscribe runs on the main thread from a click, so doOnSubscribe shows the dialog there.
        // doFinally hides it after success, error or dispose. Crop and save failures go to
        // ignoreSaveError, so the activity is called only on success.
        Disposable disposable = getBinding().cropImageView.crop(sourceUri)
                .executeAsSingle()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> onSaveStarted(CropFragment.this, subscription))
                .doFinally(() -> onSaveFinished(CropFragment.this))
                .flatMap(it -> saveBitmap(CropFragment.this, it))
                .subscribe(it -> onSaveSuccess(CropFragment.this, it), CropFragment::ignoreSaveError);

        return disposable;
    }

    private static final void ignoreSaveError(Throwable it) {
    }

    private static final void onSaveStarted(CropFragment fragment, Disposable disposable) {
        fragment.showLoading();
    }

    private static final void onSaveFinished(CropFragment fragment) {
        fragment.hideLoading();
    }

    /**
     * Compresses the cropped bitmap as PNG into the Uri from createDefaultOutputUri, then emits
     * that Uri.
     */
    private static final SingleSource<Uri> saveBitmap(CropFragment fragment, Bitmap bitmap) {
        return fragment.getBinding().cropImageView
                .save(bitmap)
                .compressFormat(fragment.outputFormat)
                .executeAsSingle(fragment.createDefaultOutputUri());
    }

    /**
     * Any host other than StickerImageActivity makes this cast throw. The file path of the cache
     * Uri is passed along with the "colored" tag.
     */
    private static final void onSaveSuccess(CropFragment fragment, Uri uri) {
        StickerImageActivity activity = (StickerImageActivity) fragment.requireActivity();
        String path = uri.getPath();
        activity.onImageCropped(path, "colored");
    }

    /**
     * Checking isShowing leaves alone a dialog that was never shown or is already closed.
     */
    private final void hideLoading() {
        Dialog dialog = loadingDialog.getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final FragmentCropBinding getBinding() {
        return this.binding;
    }

    public final void setBinding(FragmentCropBinding fragmentCropBinding) {
        this.binding = fragmentCropBinding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container and left unattached; the fragment manager adds the
        // returned root.
        FragmentCropBinding inflatedBinding = FragmentCropBinding.inflate(this.getLayoutInflater(), null, false);
        this.setBinding(inflatedBinding);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Work added to disposables while the view existed ends with the view, before its
        // callbacks can reach the binding; clear keeps the container open for the next view.
        this.disposables.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the crop view's current rectangle and source under the keys restoreState reads,
        // then lets the view model add its own state.
        outState.putParcelable("FrameRect", getBinding().cropImageView.getActualCropRect());
        outState.putParcelable("SourceUri", getBinding().cropImageView.getSourceUri());
        this.getViewModel().saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "FrameRect" is read only when "isResultActivity" is present; a Uri stored under
        // "isRatioString" becomes sourceUri.
        if (requireArguments().containsKey("isResultActivity")) {
            this.frameRect = (RectF) this.requireArguments().getParcelable("FrameRect");
        }

        if (requireArguments().containsKey("isRatioString")) {
            this.sourceUri = (Uri) this.requireArguments().getParcelable("isRatioString");
        }

        this.getViewModel().getStateLiveData().observe(this.getViewLifecycleOwner(), (state) -> restoreState(CropFragment.this, state));
        // Must exist before requestCrop below, which dereferences it.
        this.rxPermissions = new RxPermissions(this);
        this.setClickListeners();
        // Falls back to the "uri" string argument only when no Uri came from the other arguments.
        if (this.sourceUri == null) {
            this.getArguments();
            this.sourceUri = Uri.parse(this.requireArguments().getString("uri"));
        }

        // Starts the permission check and the load; onDestroyView clears this subscription along
        // with the others.
        this.disposables.add(requestCrop(sourceUri));
    }

    public final static class CropFragmentFactory {

        private CropFragmentFactory() {
        }

        /**
         * The marker is ignored; the static factory field passes null.
         */
        public CropFragmentFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores the Uri as a string, which onViewCreated turns back into a Uri with Uri.parse.
         */
        public final CropFragment newInstance(Uri uri) {
            CropFragment fragment = new CropFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uri", uri.toString());
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
