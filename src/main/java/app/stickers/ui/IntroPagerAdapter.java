/*
 * Builds the pages of the intro pager from a list of image and title pairs, inflating one
 * intro_page layout per page. The page whose image is the filters result also gets apply, rollback
 * and toggle buttons. Apply and rollback share that page's image and two overlays, so they switch
 * the same views back and forth. The activity is held weakly, and the listeners reach it through
 * getActivity().
 */
package app.stickers.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dallarel.MainActivity;
import com.dallarel.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {

    /**
     * Weak, so the pager does not keep the activity alive, and getActivity() may return null
     * later.
     */
    public WeakReference<MainActivity> activityRef;
    public final LayoutInflater inflater;
    /**
     * The page count and order follow this list directly.
     */
    public final List<IntroPage> pages;

    /**
     * One intro page, made of an image resource and the text shown with it.
     */
    public static class IntroPage {
        public int imageResId;
        public String pageTitle;

        public IntroPage(int imageResId, String pageTitle) {
            this.imageResId = imageResId;
            this.pageTitle = pageTitle;
        }
    }

    public IntroPagerAdapter(List<IntroPage> pages, MainActivity activity) {
        this.pages = pages;
        this.activityRef = new WeakReference<>(activity);
        // The inflater is read here, so the activity must be alive when this adapter is constructed.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    public final MainActivity getActivity() {
        return this.activityRef.get();
    }

    /**
     * Shows the page's picture and text. The filters page opens on the filtered picture, which can
     * be rolled back and applied again.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IntroPage page = this.pages.get(position);
        RelativeLayout layout = (RelativeLayout) this.inflater.inflate(R.layout.intro_page, container, false);
        ImageView image = layout.findViewById(R.id.intro_page_image);
        image.setImageResource(page.imageResId);
        ((TextView) layout.findViewById(R.id.intro_page_text)).setText(page.pageTitle);
        // The filters page is recognised by its image resource, not by its position, so it keeps
        // its buttons wherever it sits in the list.
        if (page.imageResId == R.drawable.intro_filters_result) {
            RelativeLayout original = layout.findViewById(R.id.intro_filters_original);
            RelativeLayout filtered = layout.findViewById(R.id.intro_filters_filtered);
            // The original overlay is not touched here and keeps its visibility from the layout.
            filtered.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.intro_filters_apply).setOnClickListener(new ApplyFiltersClickListener(this, image, original, filtered));
            layout.findViewById(R.id.intro_filters_rollback).setOnClickListener(new RollbackFiltersClickListener(this, image, original, filtered));
            layout.findViewById(R.id.intro_filters_toggle).setOnClickListener(new FiltersToggleClickListener(this));
        }
        // PagerAdapter requires instantiateItem to add the view itself. The returned layout is the
        // key that isViewFromObject and destroyItem receive.
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page keys are the layouts themselves, so an identity comparison is enough.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
