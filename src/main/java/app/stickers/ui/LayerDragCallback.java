/*
 * Drives touch handling for the layer selection list through ItemTouchHelper. When an interaction
 * starts on a row, that row becomes the selected one in both the adapter and the sticker view.
 * When it ends, the adapter moves the current sticker to the row's position. onMove returns false,
 * so the list is not reordered during the drag, and reordering happens in moveStickerToRow
 * instead.
 */
package app.stickers.ui;

import android.util.Log;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;

public class LayerDragCallback extends ItemTouchHelper.Callback {
    public final LayerSelectionAdapter adapter;

    /**
     * Marker interface with no methods, implemented by LayerSelectionAdapter.
     */
    public interface LayerSelectionListener {
    }

    public LayerDragCallback(LayerSelectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // This runs only when an interaction starts on a layer row.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof LayerSelectionAdapter.LayerSelectionViewHolder) {
            LayerSelectionAdapter.LayerSelectionViewHolder layerSelectionViewHolder = (LayerSelectionAdapter.LayerSelectionViewHolder) viewHolder;
            // With no current sticker, the touched row's sticker is selected first, so a sticker
            // is current even when the row is already the selected one.
            if (this.adapter.getActivity().getStickerView().getCurrentSticker() == null) {
                this.adapter.getActivity().getStickerView().selectSticker(layerSelectionViewHolder.getAdapterPosition());
            }
            // Only a change of row updates the highlight and selection, and touching the selected
            // row again does neither.
            if (this.adapter.selectedPosition != layerSelectionViewHolder.getAdapterPosition()) {
                AppHelper.highlightCard(true, layerSelectionViewHolder.image);
                // refresh the previously selected row
                this.adapter.notifyItemChanged(this.adapter.selectedPosition);
                this.adapter.selectedPosition = layerSelectionViewHolder.getAdapterPosition();
                this.adapter.getActivity().getStickerView().selectSticker(layerSelectionViewHolder.getAdapterPosition());
            }
            Log.i("MainActivity2", "onRowSelected " + layerSelectionViewHolder.getAdapterPosition());
        }
        // super keeps ItemTouchHelper's default handling of the selected view.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first and resets the dragged view's translation and elevation before the
        // stack is reordered.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof LayerSelectionAdapter.LayerSelectionViewHolder) {
            LayerSelectionAdapter.LayerSelectionViewHolder layerSelectionViewHolder = (LayerSelectionAdapter.LayerSelectionViewHolder) viewHolder;
            // Runs at the end of every interaction with a layer row, so the sticker stack follows
            // the row's final adapter position.
            this.adapter.moveStickerToRow(layerSelectionViewHolder);
            Log.i("MainActivity2", "onRowClear " + layerSelectionViewHolder.getAdapterPosition());
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up/down, no swipe directions
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press drag off, a drag starts only through ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
