/*
 * Fetches demo gallery images from a DemoGalleryImages source and appends them to the demo list of
 * the photo chooser dialog. onPreExecute shows and spins the demo_progress view. doInBackground
 * asks the source for the images. onPostExecute adds a non-empty result to the PhotoChooserAdapter
 * behind demo_results and hides the progress view. Both UI steps run only while the activity can
 * be reached and the chooser is showing; otherwise the result is dropped.
 */
package app.stickers.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DemoGalleryImages;
import app.stickers.ui.PhotoChooserAdapter;
import app.ui.ImageLoadListener;

import com.dallarel.MainActivity;
import com.dallarel.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class DemoPhotosLoadTask extends AsyncTask {

    public final DemoGalleryImages dataSource;
    public final WeakReference<MainActivity> activityRef;

    public DemoPhotosLoadTask(DemoGalleryImages dataSource, MainActivity activity) {
        this.dataSource = dataSource;
        this.activityRef = new WeakReference<>(activity);
    }

    public final MainActivity getActivity() {
        return activityRef.get();
    }

    @Override
    public Object doInBackground(Object[] voids) {
        // getActivity may already return null here if the activity was collected; the source gets
        // whatever it returns.
        return dataSource.getImages(getActivity());
    }

    @Override
    public void onPostExecute(Object o) {
        List uris = (List) o;
        if (getActivity() != null && getActivity().isPhotoChooserShowing()) {
            if (uris != null && !uris.isEmpty()) {
                RecyclerView gallery = (RecyclerView) getActivity().getPhotoChooserDialog().getDialog()
                        .findViewById(R.id.demo_results);
                PhotoChooserAdapter photoChooserAdapter = (PhotoChooserAdapter) gallery.getAdapter();
                // The count taken before adding is where the new range starts: with 10 items and 4
                // new ones, positions 10 to 13 are announced.
                final int prevCount = photoChooserAdapter.getItemCount();
                photoChooserAdapter.addPhotos(uris);
                // announce the appended range to the adapter's observers
                photoChooserAdapter.notifyItemRangeInserted(prevCount, uris.size());
            }
            // The progress view is hidden whether or not anything was added, so a null or empty
            // result still stops the spinner.
            ImageView progress = getActivity().getPhotoChooserDialog().getDialog()
                    .findViewById(R.id.demo_progress);
            ImageLoadListener.hideView(progress);
        }
    }

    @Override
    public void onPreExecute() {
        if (getActivity() != null && getActivity().isPhotoChooserShowing()) {
            ImageView progress = getActivity().getPhotoChooserDialog().getDialog()
                    .findViewById(R.id.demo_progress);
            progress.setVisibility(View.VISIBLE);
            // The rotation keeps running until onPostExecute hides this view.
            progress.startAnimation(getActivity().loadRotateAnimation());
        }
    }
}
