/*
 * Renders popular queries into the gallery dialog as tappable chips that start a search for their
 * text. With queries present it replaces the chips, shows the container, sets the header to the
 * popular-searches string and hides the results list, so the chips take the list's place. With
 * none it only hides the spinner, leaving the rest of the dialog unchanged.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ImageLoadListener;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.TopQueriesResponse;
import com.dallarel.ui.dialog.PhotoGallery;
import com.dallarel.util.TagLayout;

public class GalleryTopQueriesHandler implements TopQueriesListener {

	@Override
	public void showTopQueries(TopQueriesResponse response, MainActivity activity) {
		// Results that arrive after the gallery has closed are ignored.
		if (activity != null && activity.isPhotoGalleryShowing()) {
			if (response != null && response.getQueries() != null && !response.getQueries().isEmpty()) {
				PhotoGallery gallery = activity.getPhotoGalleryDialog();
				ViewGroup viewGroup = (TagLayout) gallery.getDialog().findViewById(R.id.search_top_queries);
				viewGroup.removeAllViews();
				LayoutInflater inflater = ((MainActivity) gallery.getActivity()).getLayoutInflater();
				for (String query : response.getQueries()) {
					View view = inflater.inflate(R.layout.search_top_queries_container, null, false);
					TextView nameView = view.findViewById(R.id.topQuery);
					nameView.setText(query);
					// A tap fills the search input with this query and runs the search.
					nameView.setOnClickListener(new TopQueryClickListener(gallery, query));
					viewGroup.addView(view);
				}
				gallery.getDialog().findViewById(R.id.search_top_queries_container).setVisibility(View.VISIBLE);
				((TextView) gallery.getDialog().findViewById(R.id.search_header)).setText(((MainActivity) gallery.getActivity()).getResources().getString(R.string.search_popular));
				((RecyclerView) gallery.getDialog().findViewById(R.id.search_results)).setVisibility(View.GONE);
				ImageLoadListener.hideView(activity.getPhotoGalleryDialog().getDialog().findViewById(R.id.search_progress));
			}
			else {
				// The spinner is cleared in both branches, so a failed or empty fetch does not
				// leave it spinning.
				ImageLoadListener.hideView(activity.getPhotoGalleryDialog().getDialog().findViewById(R.id.search_progress));
			}
		}
	}

}
