/*
 * Fills the photo chooser dialog's tag layout with one tappable chip per popular query, binding
 * each chip to its own query string. When the response carries queries, the old chips are
 * replaced, the container is revealed and the spinner hidden. A null or empty response instead
 * shows the go button and hides the all-queries view.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.ImageLoadListener;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.TopQueriesResponse;
import com.dallarel.ui.dialog.PhotoChooser;
import com.dallarel.util.TagLayout;

public class ChooserTopQueriesHandler implements TopQueriesListener {

	@Override
	public void showTopQueries(TopQueriesResponse response, MainActivity activity) {
		// Nothing happens unless the chooser dialog is on screen, so a late result for a closed
		// dialog is dropped.
		if (activity != null && activity.isPhotoChooserShowing()) {
			if (response != null && response.getQueries() != null && !response.getQueries().isEmpty()) {
				PhotoChooser chooser = activity.getPhotoChooserDialog();
				ViewGroup viewGroup = (TagLayout) chooser.getDialog().findViewById(R.id.search_top_queries);
				// Clearing first means a repeated call replaces the chips instead of appending
				// duplicates.
				viewGroup.removeAllViews();
				LayoutInflater inflater = ((MainActivity) chooser.getActivity()).getLayoutInflater();
				for (String query : response.getQueries()) {
					View view = inflater.inflate(R.layout.search_top_queries_container, null, false);
					TextView nameView = view.findViewById(R.id.topQuery);
					nameView.setText(query);
					// Each listener captures its own query, so a tap acts on that chip's text
					// only.
					nameView.setOnClickListener(new GalleryClickListener(chooser, query));
					viewGroup.addView(view);
				}
				chooser.getDialog().findViewById(R.id.search_top_queries_container).setVisibility(View.VISIBLE);
				ImageLoadListener.hideView(activity.getPhotoChooserDialog().getDialog().findViewById(R.id.search_progress));
			}
			else {
				activity.getPhotoChooserDialog().getDialog().findViewById(R.id.search_go_btn).setVisibility(View.VISIBLE);
				// INVISIBLE hides the view but keeps its layout space, unlike GONE.
				activity.getPhotoChooserDialog().getDialog().findViewById(R.id.chooser_all_queries).setVisibility(View.INVISIBLE);
			}
		}
	}

}
