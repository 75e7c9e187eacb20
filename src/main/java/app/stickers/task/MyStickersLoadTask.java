/*
 * Loads the user's saved sticker images into the my_stickers list of the stickers shop dialog. On
 * the background thread it picks a source based on storage permission. With permission it queries
 * images in the stickers folder through PhotoGalleryLoader; without it, it lists the files in the
 * app's stickers directory. onPostExecute appends a non-empty result to the MyStickersAdapter,
 * creating its path list if needed, and the source's loading flag covers the whole run.
 */
package app.stickers.task;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.PhotoGalleryLoader;
import app.stickers.ui.MyStickersAdapter;
import app.util.AppHelper;

import com.dallarel.MainActivity;
import com.dallarel.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyStickersLoadTask extends AsyncTask {

    public final PhotoGalleryLoader dataSource;
    public final WeakReference<MainActivity> activityRef;

    public MyStickersLoadTask(PhotoGalleryLoader dataSource, MainActivity activity) {
        this.dataSource = dataSource;
        this.activityRef = new WeakReference<>(activity);
    }

    public final MainActivity getActivity() {
        return activityRef.get();
    }

    @Override
    public Object doInBackground(Object[] voids) {
        // Without storage access the app's own stickers folder is listed instead, all in one page.
        if (!AppHelper.hasStoragePermission(getActivity())) {
            // Set on the background thread before listing, so it is already true by the time
            // onPostExecute runs.
            dataSource.exhausted = true;
            return dataSource.listFileUris(AppHelper.getStickersDir(getActivity()));
        }
        return dataSource.queryImageUris(getActivity(), AppHelper.getStickersFolder());
    }

    @Override
    public void onPostExecute(Object o) {
         List uris = (List) o;
        if (getActivity() != null && getActivity().isStickersShopShowing()) {
            if (uris != null && !uris.isEmpty()) {
                RecyclerView myStickers = getActivity().getStickersShopDialog().getDialog()
                        .findViewById(R.id.my_stickers);
                MyStickersAdapter myStickersAdapter = (MyStickersAdapter) myStickers.getAdapter();
                // Taken before the add: 6 existing paths and 3 new ones announce positions 6 to 8.
                final int prevCount = myStickersAdapter.getItemCount();
                // The adapter's path list may start as null; it is created here, sized to the
                // incoming batch, before the first append.
                if (myStickersAdapter.paths == null) {
                    myStickersAdapter.paths = new ArrayList<>(uris.size());
                }
                myStickersAdapter.paths.addAll(uris);
                // announce the appended range to the adapter's observers
                myStickersAdapter.notifyItemRangeInserted(prevCount, uris.size());
            }
        }
        // Reset whether or not the shop is still showing, so a closed dialog does not leave the
        // source marked as loading.
        dataSource.loading = false;
    }

    @Override
    public void onPreExecute() {
        // Unlike the chooser tasks, this one shows no progress view; it only sets the flag.
        dataSource.loading = true;
    }
}
