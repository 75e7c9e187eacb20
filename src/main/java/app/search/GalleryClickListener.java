/*
 * Click handler that closes the photo chooser dialog and opens the photo gallery in search mode
 * for the stored query, carrying over the chooser's back-disabled setting.
 */
package app.search;

import android.view.View;

import com.dallarel.MainActivity;
import com.dallarel.ui.dialog.PhotoChooser;
import com.dallarel.ui.dialog.PhotoGallery;

/**
 * Click listener that dismisses the photo chooser and shows the search gallery for a query.
 */
public final class GalleryClickListener implements View.OnClickListener {

    public final androidx.fragment.app.DialogFragment fragment;
    public final String query;

    public GalleryClickListener(final androidx.fragment.app.DialogFragment fragment, final String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onClick(final View v) {
        // A null fragment, or one no longer attached to an activity, makes the click do nothing;
        // otherwise the fragment must be a PhotoChooser and its activity a MainActivity, or the
        // casts throw.
        if (fragment == null || fragment.getActivity() ==null) {
            return;
        }
        ((MainActivity) fragment.getActivity()).dismissPhotoChooserDialog();
        ((MainActivity) fragment.getActivity()).showPhotoGallery(PhotoGallery.GALLERY_TYPE.SEARCH, query,
                ((PhotoChooser) fragment).isDisableBack());
    }
}
