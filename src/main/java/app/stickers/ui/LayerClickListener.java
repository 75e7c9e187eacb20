/*
 * Handles a tap on a layer row. It marks the row selected, has the activity apply any pending
 * effect, redraws every row, and loads the tapped sticker's bitmap into the filter list.
 */
package app.stickers.ui;

import android.view.View;

import app.util.AppHelper;

public class LayerClickListener implements View.OnClickListener {

    public final LayerAdapter layerAdapter;
    public final int position;

    public LayerClickListener(LayerAdapter layerAdapter, int position) {
        this.layerAdapter = layerAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        layerAdapter.selectedPosition = position;
        this.layerAdapter.activityRef.get().applyPendingEffect();
        this.layerAdapter.notifyItemRangeChanged(0, this.layerAdapter.stickerNames.size());
        String stickerName = this.layerAdapter.stickerNames.get(position);
        this.layerAdapter.activityRef.get().updateFilterAdapter(AppHelper.loadBitmap(stickerName), StickerAdapter.StickerType.STICKER);
        // The sticker is removed only when the position is below the sticker view's current count.
        if (position >= 0 && position < this.layerAdapter.activityRef.get().getStickerView().getStickerCount()) {
            this.layerAdapter.activityRef.get().removeStickerAt(position);
        }
    }
}
