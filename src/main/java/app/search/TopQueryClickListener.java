/*
 * Handles a tap on a popular-query chip in the gallery: it clears the search field's hint, runs
 * the search for the chip's query, then writes the query into the input. The field is typed as
 * DialogFragment, but onClick casts it to PhotoGallery, so only gallery dialogs may be passed.
 */
package app.search;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallarel.R;
import com.dallarel.ui.dialog.PhotoGallery;

public final class TopQueryClickListener implements View.OnClickListener {

	public final androidx.fragment.app.DialogFragment fragment;
	public final String query;

	public TopQueryClickListener(androidx.fragment.app.DialogFragment fragment, String query) {
		this.fragment = fragment;
		this.query = query;
	}

	@Override
	public void onClick(View view) {
		Fragment host = fragment;
		// A fragment that is no longer attached has no activity, and the tap is then ignored.
		if (host != null && host.getActivity() != null) {
			EditText editText = (TextInputEditText) ((PhotoGallery) fragment).getDialog().findViewById(R.id.search_input);
			((TextInputLayout) ((PhotoGallery) fragment).getDialog().findViewById(R.id.search_input_container)).setHint(null);
			((PhotoGallery) fragment).executeSearch(query);
			editText.setText(query);
		}
	}

}
