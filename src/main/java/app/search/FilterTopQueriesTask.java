/*
 * Narrows the cached popular queries to those matching the typed text and shows the survivors in
 * the gallery dialog. onPreExecute hides the gallery search views, doInBackground filters the
 * cache off the UI thread, and onPostExecute hands a non-empty result to GalleryTopQueriesHandler.
 * The activity is held weakly, and each step checks that it is still alive.
 */
package app.search;

import android.os.AsyncTask;

import app.util.AppHelper;

import com.dallarel.MainActivity;
import com.dallarel.model.TopQueriesResponse;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class FilterTopQueriesTask extends AsyncTask {

	public WeakReference<MainActivity> activityRef;

	public FilterTopQueriesTask(MainActivity activity) {
		super();
		this.activityRef = new WeakReference<>(activity);
	}

	public final MainActivity getActivity() {
		return activityRef.get();
	}

	@Override
	public Object doInBackground(Object... params) {
		// The caller must pass strings, and only the first one, the typed text, is used.
		String query = ((String[]) params)[0];
		TopQueriesResponse response;

		if (getActivity() != null && (response = AppHelper.loadTopQueriesCache(getActivity())) != null && response.getQueries() != null && !response.getQueries().isEmpty()) {
			// Keep only the cached queries that contain the typed text
			Iterator<String> it = response.getQueries().iterator();
			while (it.hasNext()) {
				String top = it.next();
				// Matching ignores case and trims only the typed text, so "  beach " keeps "Sunset
				// Beach". Null entries are dropped, a null query drops everything, and a blank
				// query keeps all entries, since every string contains "".
				if (top == null || query == null || !top.toLowerCase().contains(query.toLowerCase().trim())) {
					it.remove();
				}
			}

			// This is returned even when filtering removed every entry; onPostExecute then ignores
			// it.
			return response;
		}

		return null;
	}

	@Override
	public void onPostExecute(Object result) {
		TopQueriesResponse response = (TopQueriesResponse) result;
		// On an empty or null result nothing is drawn, and the search views hidden in onPreExecute
		// stay hidden.
		if (getActivity() != null && getActivity().isPhotoGalleryShowing() && response != null && response.getQueries() != null && !response.getQueries().isEmpty()) {
			new GalleryTopQueriesHandler().showTopQueries(response, getActivity());
		}
	}

	@Override
	public void onPreExecute() {
		if (getActivity() != null && getActivity().isPhotoGalleryShowing()) {
			AppHelper.hideSearchViews(getActivity());
		}
		super.onPreExecute();
	}

}
