/*
 * Passes a fixed path to the activity's gallery image selection when its view is tapped, reading
 * the activity from the adapter's activityRef at click time.
 */
package app.stickers.ui;

import android.view.View;

public class StickerPickClickListener implements View.OnClickListener {

    public final PhotoChooserAdapter adapter;
    public final String stickerPath;

    public StickerPickClickListener(PhotoChooserAdapter adapter, String stickerPath) {
        this.adapter = adapter;
        this.stickerPath = stickerPath;
    }

    @Override
    public void onClick(View v) {
        this.adapter.activityRef.get().selectGalleryImage(this.stickerPath);
    }
}
