package utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, all under its files folder and created when first asked for.
 */
public final class StorageHelper {
    private StorageHelper() {
    }

    private static File dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The root of the app's own files. */
    public static File getBaseDir(Context context) {
        return dir(context.getFilesDir());
    }

    /** Raw canvas images written by the editor. */
    public static File getOutputDirectory(Context context) {
        return dir(new File(getBaseDir(context), "output"));
    }

    /** Sticker images of the downloaded templates. */
    public static File getStorageDirectory(Context context) {
        return dir(new File(getBaseDir(context), "sticker"));
    }

    /** Background images of the downloaded templates. */
    public static File getTemplateDir(Context context) {
        return dir(new File(getBaseDir(context), "template"));
    }
}
