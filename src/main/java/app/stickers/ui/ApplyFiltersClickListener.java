/*
 * Switches the intro filters page to its filtered state when tapped. The shared image shows the
 * filtered picture, the original overlay is hidden and the filtered one is shown, then an
 * analytics event is logged. RollbackFiltersClickListener undoes the same three changes on the
 * same views, which IntroPagerAdapter passes to both listeners.
 */
package app.stickers.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallarel.R;

import app.analytics.AnalyticsLogger;

public class ApplyFiltersClickListener implements View.OnClickListener {

    public final IntroPagerAdapter pagerAdapter;
    public final ImageView imageView;
    public final RelativeLayout originalLayout;
    public final RelativeLayout filteredLayout;

    public ApplyFiltersClickListener(IntroPagerAdapter pagerAdapter, ImageView imageView, RelativeLayout originalLayout, RelativeLayout filteredLayout) {
        this.pagerAdapter = pagerAdapter;
        this.imageView = imageView;
        this.originalLayout = originalLayout;
        this.filteredLayout = filteredLayout;
    }

    @Override
    public void onClick(View v) {
        this.imageView.setImageResource(R.drawable.intro_filters_result);
        // INVISIBLE keeps the original overlay's space in the layout, so the page does not change
        // size between the two states.
        this.originalLayout.setVisibility(View.INVISIBLE);
        this.filteredLayout.setVisibility(View.VISIBLE);
        // The adapter holds the activity weakly, so logging is skipped once the activity has been
        // collected.
        if (pagerAdapter.getActivity() != null) {
            AnalyticsLogger.logEvent(pagerAdapter.getActivity(), "intro_apply_filters");
        }
    }
}
