/*
 * Finds the images saved under DCIM/Poster Design for the crop screen and keeps that screen's
 * state Bundle across configuration changes. On API 29 and newer it queries MediaStore; below that
 * it lists the directory. Each list call starts its own thread and returns a new LiveData that
 * later receives one Resource. An empty result is posted as SUCCESS with null data rather than as
 * an empty collection.
 */
package app.viewmodel;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalvizo.banner.utility.ResultStatus;

import java.io.File;
import java.util.ArrayList;

import app.async.Resource;

/**
 * The saved poster images of DCIM/Poster Design (where the editor saves), and the crop screen's
 * saved state.
 */
public final class CropViewModel extends AndroidViewModel {
    /**
     * Holds the last Bundle passed to saveState, so the state outlives the activity instance while
     * this view model lives.
     */
    private final MutableLiveData<Bundle> stateLiveData = new MutableLiveData<>();

    public CropViewModel(Application application) {
        super(application);
    }

    public void saveState(Bundle state) {
        // setValue has to run on the main thread, unlike the postValue calls made from the loader
        // threads.
        stateLiveData.setValue(state);
    }

    public LiveData<Bundle> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * API 29 and newer: content URIs of the images MediaStore holds under DCIM/Poster Design,
     * newest first, queried on a background thread; null data when there are none.
     */
    public LiveData<Resource<ArrayList<Uri>>> getImageUris() {
        MutableLiveData<Resource<ArrayList<Uri>>> result = new MutableLiveData<>();
        new Thread(() -> {
            ArrayList<Uri> uris = new ArrayList<>();
            // The trailing % in the LIKE argument also matches subfolders of DCIM/Poster Design,
            // and DATE_ADDED DESC puts the newest image first.
            try (Cursor cursor = getApplication().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.RELATIVE_PATH + " LIKE ?",
                    new String[]{"DCIM/Poster Design%"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                // query can return a null cursor, which the loop treats as no rows.
                while (cursor != null && cursor.moveToNext()) {
                    // Column 0 is _ID because it is the only projected column; appending it to the
                    // collection URI gives each image's content URI.
                    uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                }
                result.postValue(new Resource<>(ResultStatus.SUCCESS, uris.isEmpty() ? null : uris));
            } catch (Exception e) {
                // Any exception thrown by the query or while reading the cursor becomes ERROR with
                // null data.
                result.postValue(new Resource<>(ResultStatus.ERROR, null));
            }
        }).start();
        return result;
    }

    /**
     * Below API 29: the files in DCIM/Poster Design.
     */
    public LiveData<Resource<File[]>> getImageFiles() {
        MutableLiveData<Resource<File[]>> result = new MutableLiveData<>();
        new Thread(() -> {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Poster Design");
            // listFiles returns null when the directory is missing or can't be read, which is
            // posted the same way as an empty folder. The files are neither filtered nor sorted.
            File[] files = dir.listFiles();
            result.postValue(new Resource<>(ResultStatus.SUCCESS, files == null || files.length == 0 ? null : files));
        }).start();
        return result;
    }
}
