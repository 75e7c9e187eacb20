package app.ui;

import android.app.Dialog;
import android.view.View;

public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
    // Sticky immersive full screen, set by AppHelper.applyFullscreenFlags and kept by this listener.
    public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public final Dialog dialog;

    public ImmersiveModeListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Reapplies the immersive flags only when the full screen flag is clear, so the dialog
        // stays in that mode.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }
}
