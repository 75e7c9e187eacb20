/*
 * Handles a tap on a locked sticker: it asks the adapter's activity to show the pro dialog for the
 * stickers feature, then logs a locked_sticker_click analytics event with an empty bundle.
 */
package app.stickers.ui;

import android.os.Bundle;
import android.view.View;

import app.main.AdManager;
import app.ui.ProFeature;

public class LockedStickerClickListener implements View.OnClickListener {
    public final StickersAdapter adapter;

    public LockedStickerClickListener(StickersAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.adapter.getActivity().showProDialog(ProFeature.STICKERS);
        AdManager.getInstance(this.adapter.getActivity()).analytics.logEvent("locked_sticker_click", new Bundle());
    }
}
