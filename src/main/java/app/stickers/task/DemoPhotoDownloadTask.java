/*
 * Downloads a list of demo photo URLs into a demo_photos folder under the app files directory,
 * skipping any URL whose file already exists. On a background thread it walks the first list given
 * to execute. Each URL is mapped to a file named after its last path segment by getDemoPhotoFile,
 * and the outcome of each download is logged as an analytics event through the activity. Nothing
 * is done when ImageLoader is not initialised or the activity is gone, and any exception ends the
 * loop and is recorded to Crashlytics.
 */
package app.stickers.task;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;

import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DemoPhotoDownloadTask extends AsyncTask<List<String>, Void, Void> {

    public final WeakReference<MainActivity> activityRef;

    public DemoPhotoDownloadTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Void doInBackground(List<String>[] lists) {
        if (ImageLoader.getInstance() != null && ImageLoader.getInstance().isInited() && getActivity() != null) {
            try {
                // Only the first list is used; any further lists passed to execute are ignored.
                for (String url : lists[0]) {
                    if (!getDemoPhotoFile(AppHelper.getAppFilesDir(getActivity()), url).exists()) {
                        int size = AppHelper.downloadFile(getDemoPhotoFile(AppHelper.getAppFilesDir(getActivity()), url), url);
                        // A returned size above zero counts as success; zero or a negative size is
                        // logged as an error.
                        if (size > 0) {
                            // The activity is read again before logging because it may have been
                            // collected during the download.
                            if (getActivity() != null) {
                                getActivity().logEvent("demo_photos_downloaded", new Bundle());
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().logEvent("demo_photos_download_error", new Bundle());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return null;
    }

    public final MainActivity getActivity() {
        return activityRef.get();
    }

    public static File getDemoPhotoFile(File appFilesDir, String url) {
        // The name is everything after the last slash: a/b/cat.jpg gives cat.jpg, and a URL with
        // no slash uses the whole string. Two URLs that end in the same name share one file, so
        // the second is skipped as already present.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        File targetDir = new File(appFilesDir, "demo_photos");
        if (!targetDir.exists()) {
            // Creates the folder and any missing parents the first time it is needed.
            targetDir.mkdirs();
        }
        return new File(targetDir, fileName);
    }
}
