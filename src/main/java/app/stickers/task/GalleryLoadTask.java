/*
 * Loads device gallery image URIs from a PhotoGalleryLoader and appends them to the gallery list
 * of the photo chooser dialog. The source's loading flag is set in onPreExecute and cleared in
 * onPostExecute, so it marks the source busy for the whole run. The query runs on a background
 * thread. The gallery_progress spinner is shown before the query and hidden after it, and the
 * result is added to the PhotoChooserAdapter behind gallery_results, but only while the activity
 * can be reached and the chooser is showing.
 */
package app.stickers.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.PhotoGalleryLoader;
import app.stickers.ui.PhotoChooserAdapter;
import app.ui.ImageLoadListener;

import com.dallarel.MainActivity;
import com.dallarel.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryLoadTask extends AsyncTask {

    public final PhotoGalleryLoader dataSource;
    public final WeakReference<MainActivity> activityRef;

    public GalleryLoadTask(PhotoGalleryLoader dataSource, MainActivity activity) {
        this.dataSource = dataSource;
        this.activityRef = new WeakReference<>(activity);
    }

    public final MainActivity getActivity() {
        return activityRef.get();
    }

    @Override
    public Object doInBackground(Object[] voids) {
        // The second argument is null here, while MyStickersLoadTask passes the stickers folder in
        // the same place.
        return dataSource.queryImageUris(getActivity(), null);
    }

    @Override
    public void onPostExecute(Object o) {
        List uris = (List) o;
        if (getActivity() != null && getActivity().isPhotoChooserShowing()) {
            if (uris != null && !uris.isEmpty()) {
                RecyclerView gallery = (RecyclerView) getActivity().getPhotoChooserDialog().getDialog()
                        .findViewById(R.id.gallery_results);
                PhotoChooserAdapter photoChooserAdapter = (PhotoChooserAdapter) gallery.getAdapter();
                // The start of the inserted range is the count before adding: 20 items plus 5 new
                // ones announce positions 20 to 24.
                final int prevCount = photoChooserAdapter.getItemCount();
                photoChooserAdapter.addPhotos(uris);
                // announce the appended range to the adapter's observers
                photoChooserAdapter.notifyItemRangeInserted(prevCount, uris.size());
            }
            ImageView progress = getActivity().getPhotoChooserDialog().getDialog()
                    .findViewById(R.id.gallery_progress);
            // Hidden even when the result is null or empty, so the spinner stops whenever the
            // chooser is still open.
            ImageLoadListener.hideView(progress);
        }
        // Cleared outside the showing check, so the flag is reset even if the dialog closed or the
        // activity went away during the load.
        dataSource.loading = false;
    }

    @Override
    public void onPreExecute() {
        // Set before the showing check, so the source is marked busy even when no view is updated.
        dataSource.loading = true;
        if (getActivity() != null && getActivity().isPhotoChooserShowing()) {
            ImageView progress = getActivity().getPhotoChooserDialog().getDialog()
                    .findViewById(R.id.gallery_progress);
            progress.setVisibility(View.VISIBLE);
            progress.startAnimation(getActivity().loadRotateAnimation());
        }
    }
}
