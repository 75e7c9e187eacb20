/*
 * Takes the bitmap loaded for a tapped sticker preview and adds it to the activity as a new
 * sticker layer. The bitmap is wrapped in a BitmapDrawable, which is passed to an e_2 and added
 * under the listener's sticker name and category. The callback then closes the photo-saved dialog
 * and selects the same category and sticker in the activity's stickers list. A null bitmap is
 * ignored, so a failed load changes nothing.
 */
package app.stickers.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.recyclerview.widget.RecyclerView;

import app.stickers.task.BitmapLoadTask;

import b.g.a.a.e_2;

import com.dallarel.R;

public class StickerImageCallback implements BitmapLoadTask.BitmapCallback {

    public final StickerPreviewClickListener listener;

    public StickerImageCallback(StickerPreviewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        if (bitmap != null) {
            // Using the activity's resources makes the drawable take the screen density.
            BitmapDrawable stickerDrawable = new BitmapDrawable(listener.adapter.getActivity().getResources(), bitmap);
            e_2 stickerView = new e_2(stickerDrawable);
            listener.adapter.getActivity().addStickerLayer( stickerView,  listener.stickerName, listener.adapter.category);
            listener.adapter.getActivity().dismissPhotoSavedDialog();

            StickersAdapter adapter = (StickersAdapter) ((RecyclerView) listener.adapter.getActivity()
                    .findViewById(R.id.stickers)).getAdapter();
            adapter.setCategory(listener.adapter.category);
            adapter.selectSticker(listener.stickerName);
            // After the category and selection change, the list is told to refresh its items so it
            // redraws.
            adapter.notifyRangeChanged();
            listener.adapter.getActivity().setStickersCategory(listener.adapter.category);
        }
    }
}
