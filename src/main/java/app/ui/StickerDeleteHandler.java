package app.ui;

import android.view.MotionEvent;

import app.stickers.ui.LayerSelectionAdapter;

import com.dallarel.MainActivity;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Handles the delete icon's first touch callback. The other two callbacks do nothing.
 */
public class StickerDeleteHandler implements b.g.a.a.i_2 {
    public final StickerController.StickerDeleteCallback callback;

    public StickerDeleteHandler(StickerController controller, StickerController.StickerDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(StickerView stickerView, MotionEvent motionEvent) {
        // callback must be a MainActivity.StickerDeleteListener, or the cast throws.
        MainActivity.StickerDeleteListener deleteCallback = (MainActivity.StickerDeleteListener) this.callback;
        MainActivity activity = deleteCallback.activity;
        b.g.a.a.h_2 currentSelected = MainActivity.getStickerViewOf(activity).getCurrentSticker();
        // The index is read from the currently selected sticker. The same index removes the names
        // and categories entries and the adapter range, keeping the layer list aligned with the
        // stickers.
        int index = activity.indexOfSticker(currentSelected);
        LayerSelectionAdapter layersAdapter = activity.layersAdapter;
        layersAdapter.names.remove(index);
        layersAdapter.categories.remove(index);
        layersAdapter.notifyItemRangeRemoved(index, 1);
        layersAdapter.notifyRangeChanged();
        MainActivity.getStickerViewOf(activity).g();
        activity.stickersAdapter.selectSticker("");
    }

    @Override
    public void b(StickerView stickerView, MotionEvent motionEvent) {

    }

    @Override
    public void c(StickerView stickerView, MotionEvent motionEvent) {

    }
}
