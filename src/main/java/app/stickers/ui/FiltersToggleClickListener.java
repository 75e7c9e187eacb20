/*
 * On the intro filters page, each tap either shows the pro offer, when the app config enables it,
 * or dismisses the intro dialog. The config is read again on every tap.
 */
package app.stickers.ui;

import android.view.View;

public class FiltersToggleClickListener implements View.OnClickListener {

    public final IntroPagerAdapter pagerAdapter;

    public FiltersToggleClickListener(IntroPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(View v) {
        if (pagerAdapter.getActivity().getAppConfig().proOverEnabled) {
            pagerAdapter.getActivity().showProOverIfNeeded();
        } else {
            pagerAdapter.getActivity().dismissIntroDialog();
        }
    }
}
