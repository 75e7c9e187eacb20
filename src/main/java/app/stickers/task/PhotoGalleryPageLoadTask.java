/*
 * Loads gallery rows through PhotoGalleryLoader.loadRows on a background thread and appends them
 * to the PhotoGalleryRowAdapter in the photo gallery dialog. The source's loading flag is set in
 * onPreExecute and cleared in onPostExecute, so it marks the source busy for the whole run. Rows
 * are added only while the activity can be reached and the gallery dialog is showing; otherwise
 * they are dropped.
 */
package app.stickers.task;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.PhotoGalleryLoader;
import app.stickers.ui.PhotoGalleryRowAdapter;

import com.dallarel.MainActivity;
import com.dallarel.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryPageLoadTask extends AsyncTask {

    public final PhotoGalleryLoader dataSource;
    public final WeakReference<MainActivity> activityRef;

    public PhotoGalleryPageLoadTask(PhotoGalleryLoader dataSource, MainActivity activity) {
        this.dataSource = dataSource;
        this.activityRef = new WeakReference<>(activity);
    }

    public final MainActivity getActivity() {
        return activityRef.get();
    }

    @Override
    public Object doInBackground(Object[] voids) {
        return dataSource.loadRows(getActivity());
    }

    @Override
    public void onPostExecute(Object o) {
         List rows = (List) o;
        if (getActivity() != null && getActivity().isPhotoGalleryShowing()) {
            if (rows != null && !rows.isEmpty()) {
                RecyclerView gallery = (RecyclerView) getActivity().getPhotoGalleryDialog().getDialog()
                        .findViewById(R.id.gallery_results);
                PhotoGalleryRowAdapter photoGalleryRowAdapter = (PhotoGalleryRowAdapter) gallery.getAdapter();
                // Taken before the add: 5 rows with 2 new ones announce positions 5 and 6.
                final int prevCount = photoGalleryRowAdapter.getItemCount();
                // The adapter's row list may start as null; it is created here, sized to the
                // incoming rows, before the first append.
                if (photoGalleryRowAdapter.rows == null) {
                    photoGalleryRowAdapter.rows = new ArrayList<>(rows.size());
                }
                photoGalleryRowAdapter.rows.addAll(rows);
                // announce the appended range to the adapter's observers
                photoGalleryRowAdapter.notifyItemRangeInserted(prevCount, rows.size());
            }
        }
        // Cleared even when nothing was shown, so the source is not left marked as loading.
        dataSource.loading = false;
    }

    @Override
    public void onPreExecute() {
        dataSource.loading = true;
    }
}
