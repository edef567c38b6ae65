// Stands in for the RxPermissions library (not obtainable here): request(permissions) emits true at once when all are
// granted; otherwise it asks for them through the fragment's activity and emits whether all are granted then.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

/**
 * Unlike RxPermissions, which asks through a fragment it adds, this stub registers with the
 * activity's result registry under a fresh key for each request. It emits one boolean, then
 * completes.
 */
public class RxPermissions {
    private static final AtomicInteger nextRequestKey = new AtomicInteger();

    private final Fragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public Observable<Boolean> request(String... permissions) {
        Context context = fragment.requireContext();
        return Observable.create(emitter -> {
            if (allGranted(context, permissions)) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            mainHandler.post(() -> {
                if (emitter.isDisposed()) {
                    return;
                }
                @SuppressWarnings("unchecked")
                ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
                launcher[0] = fragment.requireActivity().getActivityResultRegistry().register(
                        "RxPermissions#" + nextRequestKey.getAndIncrement(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        result -> {
                            launcher[0].unregister();
                            emitter.onNext(allGranted(context, permissions));
                            emitter.onComplete();
                        });
                launcher[0].launch(permissions);
            });
        });
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
