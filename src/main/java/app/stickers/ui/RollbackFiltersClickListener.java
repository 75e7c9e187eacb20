/*
 * Returns the intro filters page to its original state when tapped. The shared image shows the
 * unfiltered picture, the original overlay is shown and the filtered one is hidden, and an
 * analytics event is logged. It reverses ApplyFiltersClickListener on the same views, which
 * IntroPagerAdapter passes to both.
 */
package app.stickers.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallarel.R;

import app.analytics.AnalyticsLogger;

public class RollbackFiltersClickListener implements View.OnClickListener {

    public final IntroPagerAdapter pagerAdapter;
    public final ImageView imageView;
    public final RelativeLayout originalLayout;
    public final RelativeLayout filteredLayout;

    public RollbackFiltersClickListener(IntroPagerAdapter pagerAdapter, ImageView imageView, RelativeLayout originalLayout, RelativeLayout filteredLayout) {
        this.pagerAdapter = pagerAdapter;
        this.imageView = imageView;
        this.originalLayout = originalLayout;
        this.filteredLayout = filteredLayout;
    }

    @Override
    public void onClick(View v) {
        this.imageView.setImageResource(R.drawable.intro_filters);
        this.originalLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the filtered overlay's space, matching how the apply listener hides the
        // original one.
        this.filteredLayout.setVisibility(View.INVISIBLE);
        if (pagerAdapter.getActivity() != null) {
            AnalyticsLogger.logEvent(pagerAdapter.getActivity(), "intro_rollback_filters");
        }
    }
}
