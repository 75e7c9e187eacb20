/*
 * Loads a bitmap off the main thread and hands it to a BitmapCallback, with a Loading dialog on
 * screen while the work runs. onPreExecute shows the dialog if the activity can still be reached
 * through the weak reference. doInBackground then tries url and, if needed, fallbackUrl.
 * onPostExecute delivers the result, which may be null, and then dismisses the dialog. The
 * loadingDialog field is the state the two main-thread callbacks share.
 */
package app.stickers.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.ui.dialog.Loading;

import app.util.AppHelper;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask {

    public final String url;
    public final String fallbackUrl;

    /**
     * Weak, so a task that is still running does not keep a finished activity in memory.
     */
    public final WeakReference<MainActivity> activityRef;
    public final BitmapCallback callback;
    public Loading loadingDialog;

    public BitmapLoadTask(String url, String fallbackUrl, MainActivity activity, BitmapCallback callback) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] voids) {
        Bitmap bitmap = AppHelper.loadBitmap(url);
        if (bitmap == null && (url.startsWith("http://") || url.startsWith("https://"))) {
            if (fallbackUrl != null && ! fallbackUrl.isEmpty()) {
                bitmap = AppHelper.loadBitmap(fallbackUrl);
            }
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Object o) {
        Bitmap bitmap = (Bitmap) o;
        // The callback runs before the dialog is dismissed and always gets the result, so it must
        // handle null.
        callback.onResult(bitmap);
        // loadingDialog stays null when onPreExecute found no activity, so this check covers that
        // case too.
        if (loadingDialog != null && loadingDialog.getDialog() != null
                && loadingDialog.getDialog().isShowing()) {
            try {
                // dismissAllowingStateLoss lets the dismissal go through after the activity has
                // saved its state; any other failure is sent to Crashlytics instead of being
                // thrown.
                loadingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onPreExecute() {
        MainActivity activity = activityRef.get();
        if (activity != null) {
            loadingDialog = new Loading();
            try {
                loadingDialog.show(activityRef.get().getSupportFragmentManager(), "photo_loading");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Called on the main thread with the loaded bitmap, or with null when neither load produced
     * one.
     */
    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }
}
