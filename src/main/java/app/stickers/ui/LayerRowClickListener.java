/*
 * Handles a tap on a layer selection row. It highlights the row, points the stickers list at that
 * row's category and sticker name, and has the activity remove the sticker at the same position.
 * One position indexes both of the adapter's lists, so they must match in length and order.
 */
package app.stickers.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.R;

public class LayerRowClickListener implements View.OnClickListener {

    public final LayerSelectionAdapter parent;
    public final int position;

    public LayerRowClickListener(LayerSelectionAdapter parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.parent.selectedPosition = position;
        this.parent.notifyRangeChanged();
        // The cast expects the stickers RecyclerView to hold a StickersAdapter.
        StickersAdapter stickersAdapter = (StickersAdapter) ((RecyclerView) this.parent.getActivity().findViewById(R.id.stickers)).getAdapter();
        stickersAdapter.setCategory(this.parent.categories.get(position));
        stickersAdapter.selectSticker(this.parent.names.get(position));
        stickersAdapter.notifyRangeChanged();
        this.parent.getActivity().removeStickerAt(position);
    }
}
