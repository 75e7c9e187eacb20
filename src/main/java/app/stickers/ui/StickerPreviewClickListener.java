/*
 * Handles a tap on an unlocked sticker preview by closing the stickers shop dialog and starting a
 * BitmapLoadTask for the sticker, whose result StickerImageCallback turns into a layer.
 * stickerName is passed as the URL with no fallback, so a failed load reaches the callback as
 * null.
 */
package app.stickers.ui;

import android.view.View;

import app.stickers.task.BitmapLoadTask;
import app.util.AppHelper;

public class StickerPreviewClickListener implements View.OnClickListener {
    public final StickersPreviewAdapter adapter;
    public final String stickerName;

    public StickerPreviewClickListener(StickersPreviewAdapter adapter, String stickerName) {
        this.adapter = adapter;
        this.stickerName = stickerName;
    }

    @Override
    public void onClick(View v) {
        adapter.getActivity().dismissStickersShopDialog();
        AppHelper.executeTask(new BitmapLoadTask(stickerName, null, adapter.getActivity(),
                new StickerImageCallback(this)));
    }
}
