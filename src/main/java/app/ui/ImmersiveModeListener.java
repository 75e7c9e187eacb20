package app.ui;

import android.app.Dialog;
import android.view.View;

public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
    public final Dialog dialog;

    public ImmersiveModeListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Reapplies flag set 5894 only when bit 4 is clear, so the dialog stays in that mode.
        if ((visibility & 4) == 0) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
