/*
 * Loads the popular search queries, using the local JSON cache when one exists and otherwise
 * fetching them from a server with basic authentication. A freshly fetched response is written
 * back as the cache file, so later runs skip the network. onPreExecute hides the gallery search
 * views and starts the spinner in whichever dialog is open; onPostExecute passes the result,
 * possibly null, to the listener, which stops the spinner. The activity is held weakly, so a
 * destroyed activity turns a fetched result into null.
 */
package app.search;

import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import app.io.StreamReader;
import app.util.AppHelper;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.TopQueriesResponse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class TopQueriesFetchTask extends AsyncTask {

	// Shared with AppHelper.loadTopQueriesCache, which reads back what this task caches.
	public static final JsonAdapter<TopQueriesResponse> RESPONSE_ADAPTER =
			new Moshi.Builder().build().adapter(TopQueriesResponse.class);

	/**
	 * Always called from onPostExecute, even with a null result or activity, so implementations
	 * must check both.
	 */
	public final TopQueriesListener listener;
	public WeakReference<MainActivity> activityRef;

	public TopQueriesFetchTask(TopQueriesListener listener, MainActivity activity) {
		super();
		this.listener = listener;
		this.activityRef = new WeakReference<>(activity);
	}

	public final MainActivity getActivity() {
		return activityRef.get();
	}

	@Override
	public Object doInBackground(Object... params) {
		// Only the first RequestParams is read, and only when the cache is missing.
		RequestParams[] requestParamsArray = (RequestParams[]) params;
		TopQueriesResponse response;
		// Only ask the server when there is no cached copy
		if ((response = AppHelper.loadTopQueriesCache(getActivity())) == null) {
			RequestParams requestParams = requestParamsArray[0];
			StreamReader request = new JsonRequest();
			request.headers.put("Content-Type", "application/json");
			request.headers.put("User-Agent", System.getProperty("http.agent"));

			HttpURLConnection connection = null;
			try {
				// The path is the base URL, then the device language, then the version; for
				// example, language "de" and version 3 give baseUrl + "/de/3".
				String url = requestParams.baseUrl + "/" + Locale.getDefault().getLanguage() + "/" + requestParams.version;
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(requestParams.timeoutMs);
				connection.setReadTimeout(requestParams.timeoutMs);
				// The credentials go in as a standard Basic header; NO_WRAP keeps the base64 text
				// on a single line, which a header value requires.
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString((requestParams.username + ":" + requestParams.password).getBytes(), Base64.NO_WRAP));
				for (String key : request.headers.keySet()) {
					connection.setRequestProperty(key, request.headers.get(key));
				}
				// getInputStream throws on HTTP error statuses, so server errors take the catch
				// path like network or JSON failures, and response stays null.
				String body = request.readStream(connection.getInputStream());
				response = RESPONSE_ADAPTER.fromJson(body);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			// The activity is needed to locate the files directory, so nothing is cached once it
			// is gone.
			if (response != null && getActivity() != null) {
				// Store the fetched queries as the local cache
				String json = RESPONSE_ADAPTER.toJson(response);
				BufferedWriter writer = null;
				try {
					File file = new File(AppHelper.getTopQueriesCacheDir(AppHelper.getAppFilesDir(getActivity())), "top_queries.json");
					// Passing false overwrites the previous cache file instead of appending to it.
					writer = new BufferedWriter(new FileWriter(file, false));
					writer.write(json);
				} catch (Exception e) {
					// A failed write is only recorded, and the fetched response is still returned.
					FirebaseCrashlytics.getInstance().recordException(e);
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
				}
			}
			else {
				// A response fetched after the activity died is discarded here, so the listener
				// gets null.
				response = null;
			}
		}
		// A cached copy is returned as is, without any network call.
		return response;
	}

	@Override
	public void onPostExecute(Object result) {
		listener.showTopQueries((TopQueriesResponse) result, getActivity());
	}

	@Override
	public void onPreExecute() {
		if (getActivity() != null && getActivity().isPhotoGalleryShowing()) {
			AppHelper.hideSearchViews(getActivity());
		}

		ImageView progress = null;
		// The chooser is checked first, so if both dialogs report showing, the chooser's spinner
		// is the one started.
		if (getActivity() != null && getActivity().isPhotoChooserShowing()) {
			progress = getActivity().getPhotoChooserDialog().getDialog().findViewById(R.id.search_progress);
		}
		else if (getActivity() != null && getActivity().isPhotoGalleryShowing()) {
			progress = getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_progress);
		}
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
			progress.startAnimation(getActivity().loadRotateAnimation());
		}

		super.onPreExecute();
	}

	/**
	 * Server settings for one fetch: timeoutMs bounds both connecting and reading, and version
	 * becomes the last path segment.
	 */
	public static class RequestParams {

		public String baseUrl;
		public String username;
		public String password;
		public int timeoutMs;
		public int version;

		public RequestParams(String baseUrl, String username, String password, int timeoutMs, int version) {
			this.baseUrl = baseUrl;
			this.username = username;
			this.password = password;
			this.timeoutMs = timeoutMs;
			this.version = version;
		}

	}

}
