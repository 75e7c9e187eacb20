/*
 * Reacts to a tap on an unlocked sticker by loading its bitmap on a background task and, once it
 * arrives, adding it to the editor as a new sticker layer. The callback moves the adapter's
 * selection to the tapped position and refreshes the old and new cells and the layer list's
 * selected item. It then passes the drawable, name and category to the activity's addStickerLayer.
 * A null bitmap adds nothing and logs an error event instead.
 */
package app.stickers.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.StickersCategory;

import app.analytics.AnalyticsLogger;
import b.g.a.a.e_2;
import app.util.AppHelper;
import app.stickers.task.BitmapLoadTask;

public class StickerClickListener implements View.OnClickListener {
    public final StickersAdapter adapter;
    /**
     * Holds the sticker URL given to the constructor; it is both the bitmap source and the name
     * stored with the new layer.
     */
    public final String stickerName;
    /**
     * The adapter position captured at bind time, written into the adapter's selectedPosition when
     * the load succeeds.
     */
    public final int position;
    public final ImageView image;
    public final StickersCategory category;

    public StickerClickListener(StickersAdapter adapter, String stickerUrl, int position, ImageView image, StickersCategory category) {
        this.adapter = adapter;
        this.stickerName = stickerUrl;
        this.position = position;
        this.image = image;
        this.category = category;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        AppHelper.executeTask(new BitmapLoadTask(this.stickerName, null, this.adapter.getActivity(), new BitmapLoadTask.BitmapCallback() {
            @Override // app.stickers.task.BitmapLoadTask.BitmapCallback
            public void onResult(Bitmap bitmap) {
                if (bitmap != null) {
                    // A value of -1 means nothing was selected; otherwise the old cell is rebound
                    // so it loses its highlight.
                    if (StickerClickListener.this.adapter.selectedPosition != -1) {
                        StickerClickListener.this.adapter.notifyItemChanged(StickerClickListener.this.adapter.selectedPosition);
                    }
                    StickerClickListener.this.adapter.selectedPosition = StickerClickListener.this.position;
                    // Rebound to highlight it: the clicked view may show another item by now.
                    StickerClickListener.this.adapter.notifyItemChanged(StickerClickListener.this.position);
                    RecyclerView layerRecycler = StickerClickListener.this.adapter.getActivity().findViewById(R.id.layers);
                    LayerSelectionAdapter layerSelectionAdapter = (LayerSelectionAdapter) layerRecycler.getAdapter();
                    // The layer list's selected item, if any, is rebound too, so that item is
                    // drawn again before the new layer is added.
                    if (layerSelectionAdapter.selectedPosition != -1) {
                        layerSelectionAdapter.notifyItemChanged(layerSelectionAdapter.selectedPosition);
                    }
                    MainActivity activity = StickerClickListener.this.adapter.activityRef.get();
                    BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                    e_2 sticker = new e_2(drawable);
                    activity.addStickerLayer(sticker, StickerClickListener.this.stickerName, StickerClickListener.this.category);
                    return;
                }
                AnalyticsLogger.logError(StickerClickListener.this.adapter.getActivity(), "bitmap_sticker_image_adapter_null");
            }
        }));
    }
}
