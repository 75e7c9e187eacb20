/*
 * Runs one image search off the main thread and shows the outcome in the photo gallery dialog.
 * doInBackground takes the first source that yields a response: a cooldown error, then the
 * per-query file cache, then a POST to the configured search URL for queries in the top-queries
 * list, then Bing image search. Fresh clean results are written back to the file cache, and the
 * images are split into rows of six. errorCode carries a failure from the background step to
 * onPostExecute, which fills the results list or picks an error view. onPreExecute resets the
 * dialog and starts the spinner before any of this runs.
 */
package app.search;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsLogger;
import app.stickers.ui.PhotoSearchRowAdapter;
import app.ui.ImageLoadListener;
import app.util.AppHelper;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.BingImageSearchResponse;
import com.dallarel.model.Image;
import com.dallarel.model.PhotoSearchRow;
import com.dallarel.model.TopQueriesResponse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Performs web search requests in an async task.
 */
public class ImageSearchTask extends AsyncTask<ImageSearchTask.SearchParams, Integer, List<PhotoSearchRow>> {

    // Moshi adapters are thread-safe and costly to build, so one serves every search.
    private static final JsonAdapter<BingImageSearchResponse> RESPONSE_ADAPTER =
            new Moshi.Builder().build().adapter(BingImageSearchResponse.class);

    /**
     * A weak reference does not keep the activity reachable, so getActivity can return null once
     * the activity is gone, and the callbacks check for that.
     */
    public WeakReference<MainActivity> activityRef;
    /**
     * Written by doInBackground and read by onPostExecute. It holds the first error entry's code,
     * or "604" for a response with no errors and an empty image list.
     */
    public String errorCode;

    public ImageSearchTask(final MainActivity act) {
        this.activityRef = new WeakReference<>(act);
    }

    /**
     * The error container is always shown; the not-found view is chosen only when text equals the
     * search_not_found string, and any other text gets the unavailable view.
     */
    public final void showError(final String text) {
        if (getActivity() == null) {
            return;
        }
        getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_error_container).setVisibility(View.VISIBLE);
        if (getActivity().getResources().getString(R.string.search_not_found).equals(text)) {
            getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_not_found).setVisibility(View.VISIBLE);
        } else {
            getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_unavailable).setVisibility(View.VISIBLE);
        }
        ((TextView) getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_error)).setText(text);
    }

    @Override
    public List<PhotoSearchRow> doInBackground(SearchParams... params) {
        // Only the first SearchParams is used, so execute must be given at least one.
        final SearchParams searchParams = params[0];
        BingImageSearchResponse bingResponse = null;
        if (getActivity() == null) {
            return null;
        }
        // The cooldown response is non-null, so the cache lookup and the whole network block are
        // skipped, because both run only while bingResponse is null.
        if (getActivity().isSearchCooldownActive()) {
            bingResponse = AppHelper.createErrorResponse("700", "Empty query");
            AnalyticsLogger.logEvent(getActivity(), "exceed_search_limit");
        }
        //Try serving from cache
        if (bingResponse == null) {
            final Set<String> searchCache = getActivity().getSearchCache();
            // The file is read only for queries already recorded in the activity's in-memory
            // search cache set.
            if (searchCache != null && !searchCache.isEmpty() && searchCache.contains(searchParams.query)) {
                final File cacheDir = ImageSearchTask.ensureSearchCacheDir(AppHelper.getAppFilesDir(getActivity()));
                final File cacheFile = resolveSearchCacheFile(cacheDir, searchParams.query);
                if (cacheFile != null) {
                    try {
                        // A non-null parse here skips the whole network block below, even when the
                        // cached response holds no images.
                        bingResponse = RESPONSE_ADAPTER.fromJson(AppHelper.readFileToString(cacheFile));
                        getActivity().logEvent("internet_photo_search_cache", new Bundle());
                    } catch (IOException exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                    }
                }
            }
        }
        if (bingResponse == null) {
            //Try serving from the top queries cache
            final TopQueriesResponse topQueriesResponse = AppHelper.loadTopQueriesCache(getActivity());
            if (topQueriesResponse != null && topQueriesResponse.getQueries() != null && !topQueriesResponse.getQueries().isEmpty()) {
                boolean cacheHit = false;
                final int searchLimit = getActivity().getSearchResultLimit();
                // Only the first min(limit, size) top queries are compared; with a limit of 10 and
                // 50 queries, a match at index 20 is not a hit. The comparison is exact and
                // case-sensitive.
                for (int i = 0; i < Math.min(searchLimit, topQueriesResponse.getQueries().size()); i++) {
                    final String topQuery = topQueriesResponse.getQueries().get(i);
                    if (searchParams.query.equals(topQuery)) {
                        cacheHit = true;
                        break;
                    }
                }
                if (cacheHit) {
                    final TopQueriesRequest topQueriesRequest = new TopQueriesRequest();
                    final String searchUrl = getActivity().getSearchUrl();
                    final String searchUser = getActivity().getSearchUser();
                    final String searchPassword = getActivity().getSearchPassword();
                    final String query = searchParams.query;
                    final long count = searchParams.count;
                    final int timeout = searchParams.timeout;
                    final boolean commercial = searchParams.commercial;
                    topQueriesRequest.headers.put("Content-Type", "application/json");
                    topQueriesRequest.headers.put("User-Agent", System.getProperty("http.agent"));
                    if (query != null && !query.isEmpty()) {
                        // The query is not part of this URL; the path carries the language, count,
                        // timeout and commercial flag, for example /en/35/5000/true, and the query
                        // goes in the POST body.
                        final String url = searchUrl + "/" + Locale.getDefault().getLanguage() + "/" + count + "/"
                                + timeout + "/" + commercial;
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) new URL(url).openConnection();
                            // HttpURLConnection takes both timeouts in milliseconds, so
                            // SearchParams.timeout is in milliseconds too.
                            connection.setConnectTimeout(timeout);
                            connection.setReadTimeout(timeout);
                            connection.setDoOutput(true);
                            connection.setRequestMethod("POST");
                            // The header value is the Base64 of "user:password"; NO_WRAP keeps a
                            // line break out of the header.
                            connection.setRequestProperty("Authorization", "Basic "
                                    + Base64.encodeToString((searchUser + ":" + searchPassword).getBytes(), Base64.NO_WRAP));
                            for (String header : topQueriesRequest.headers.keySet()) {
                                connection.setRequestProperty(header, topQueriesRequest.headers.get(header));
                            }
                            try (OutputStream outputStream = connection.getOutputStream()) {
                                // The body is the raw UTF-8 bytes of the query, with no JSON
                                // wrapping, even though Content-Type says application/json.
                                outputStream.write(query.getBytes("UTF-8"));
                            }
                            final String json = topQueriesRequest.readStream(connection.getInputStream());
                            bingResponse = RESPONSE_ADAPTER.fromJson(json);
                        } catch (Exception exc) {
                            FirebaseCrashlytics.getInstance().recordException(exc);
                            bingResponse = AppHelper.createErrorResponse("500", "Server error");
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    } else {
                        bingResponse = AppHelper.createErrorResponse("600", "Empty query");
                    }
                    // Logged on every top-query hit, including an empty query and a failed
                    // request.
                    AnalyticsLogger.logEvent(getActivity(), "internet_photo_search_bing_cache");
                }
            }
            //Bing search
            if (bingResponse == null || bingResponse.value == null || bingResponse.value.isEmpty()
                    || bingResponse.errors != null) {
                // Runs whenever the earlier steps left no values or left errors. The API key is sent
                // as Ocp-Apim-Subscription-Key.
                final BingSearchRequest bingSearchRequest = new BingSearchRequest(searchParams.apiKey);
                final String query = searchParams.query;
                final long count = searchParams.count;
                final int timeout = searchParams.timeout;
                final boolean commercial = searchParams.commercial;
                bingSearchRequest.headers.put("Ocp-Apim-Subscription-Key", bingSearchRequest.subscriptionKey);
                // Sends only the language code of the default locale, for example "en", not the
                // full locale tag.
                bingSearchRequest.headers.put("Accept-Language", Locale.getDefault().getLanguage());
                bingSearchRequest.headers.put("User-Agent", System.getProperty("http.agent"));
                if (query != null && !query.isEmpty()) {
                    String url = null;
                    try {
                        // The query is URL-encoded as UTF-8, so "red car" becomes red+car. Search
                        // is fixed to strict safe search and photos only.
                        final String baseUrl = getActivity().getImageSearchApiUrl() + "/bing/v7.0/images/search?q="
                                + URLEncoder.encode(query, "UTF-8") + "&count=" + count + "&safeSearch="
                                + URLEncoder.encode("Strict", "UTF-8") + "&imageType="
                                + URLEncoder.encode("Photo", "UTF-8");
                        // A commercial search asks only for images licensed for commercial
                        // modification; otherwise every license is allowed.
                        url = commercial ? baseUrl + "&license=" + URLEncoder.encode("ModifyCommercially", "UTF-8")
                                : baseUrl + "&license=" + URLEncoder.encode("All", "UTF-8");
                    } catch (UnsupportedEncodingException exc) {
                        bingResponse = AppHelper.createErrorResponse("600", "Empty query");
                    }
                    if (url != null) {
                        HttpURLConnection connection = null;
                        try {
                            // No request method is set, so this is a GET.
                            connection = (HttpURLConnection) new URL(url).openConnection();
                            connection.setConnectTimeout(timeout);
                            connection.setReadTimeout(timeout);
                            for (String header : bingSearchRequest.headers.keySet()) {
                                connection.setRequestProperty(header, bingSearchRequest.headers.get(header));
                            }
                            final String json = bingSearchRequest.readStream(connection.getInputStream());
                            bingResponse = RESPONSE_ADAPTER.fromJson(json);
                        } catch (Exception exc) {
                            // Any failure here replaces whatever the earlier step left, including
                            // a top-query error, with code 500.
                            FirebaseCrashlytics.getInstance().recordException(exc);
                            bingResponse = AppHelper.createErrorResponse("500", "Server error");
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                } else {
                    bingResponse = AppHelper.createErrorResponse("600", "Empty query");
                }
                AnalyticsLogger.logEvent(getActivity(), "internet_photo_search_bing");
            }
            //Save to cache
            if (bingResponse != null && bingResponse.value != null && !bingResponse.value.isEmpty()
                    && bingResponse.errors == null) {
                // The activity may have gone away during the network call.
                if (getActivity() != null) {
                    // The file holds the adapter's re-serialized form of the parsed response
                    // rather than the raw server text.
                    final String json = RESPONSE_ADAPTER.toJson(bingResponse);
                    final File cacheDir = ImageSearchTask.ensureSearchCacheDir(AppHelper.getAppFilesDir(getActivity()));
                    final File cacheFile = resolveSearchCacheFile(cacheDir, searchParams.query);
                    if (cacheFile != null) {
                        // The old file is deleted first, so the new JSON replaces it rather than
                        // adding to it.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        BufferedWriter cacheWriter = null;
                        try {
                            cacheWriter = new BufferedWriter(new FileWriter(cacheFile));
                            cacheWriter.write(json);
                            // The query is added to the in-memory cache set only when write did
                            // not throw.
                            getActivity().addToSearchCache(searchParams.query);
                            getActivity().logEvent("internet_photo_search_cache_put", new Bundle());
                        } catch (Exception exc) {
                            FirebaseCrashlytics.getInstance().recordException(exc);
                        } finally {
                            if (cacheWriter != null) {
                                try {
                                    cacheWriter.close();
                                } catch (IOException exc) {
                                    FirebaseCrashlytics.getInstance().recordException(exc);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (bingResponse != null && bingResponse.value != null && !bingResponse.value.isEmpty()
                && bingResponse.errors == null) {
            PhotoSearchRow row = new PhotoSearchRow();
            // The capacity is only a hint; 35 images give five full rows plus one row of five.
            final List<PhotoSearchRow> rows = new ArrayList<>(bingResponse.value.size() / 6);
            for (final Image image : bingResponse.value) {
                row.add(image);
                if (row.size() == 6) {
                    rows.add(row);
                    row = new PhotoSearchRow();
                }
            }
            if (!row.isEmpty()) {
                rows.add(row);
            }
            if (getActivity() != null) {
                // Recorded only on success; onPostExecute uses this time to work out how many
                // cooldown minutes are left.
                getActivity().saveSearchLastTime(System.currentTimeMillis());
            }
            return rows;
        }
        // For a response carrying errors, only the first entry's code is kept.
        if (bingResponse != null && bingResponse.errors!= null && !bingResponse.errors.isEmpty()) {
            this.errorCode = bingResponse.errors.get(0).code;
        }
        // A clean response with an empty image list gets code 604, which onPostExecute treats as
        // not found.
        if (bingResponse != null && bingResponse.errors == null && bingResponse.value != null && bingResponse.value.isEmpty()) {
            this.errorCode = "604";
        }
        // A null return, including the one for a missing activity with errorCode unset, sends
        // onPostExecute to the generic unavailable branch.
        return null;
    }

    @Override
    public void onPostExecute(List<PhotoSearchRow> rows) {
        // The dialog may have been closed while the search ran; the views are then left untouched.
        if (getActivity() == null || !getActivity().isPhotoGalleryShowing()) {
            return;
        }
        getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_top_queries_container).setVisibility(View.GONE);
        if (rows != null) {
            final RecyclerView view = (RecyclerView) getActivity().getPhotoGalleryDialog().getDialog()
                    .findViewById(R.id.search_results);
            view.setVisibility(View.VISIBLE);
            ((PhotoSearchRowAdapter) view.getAdapter()).updateRows(rows);
            ((TextView) getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_header))
                    .setText(getActivity().getResources().getString(R.string.search_results));
        } else { //There was an error
            if (this.errorCode != null && !this.errorCode.isEmpty()) {
                // 604 (no images) and 600 (empty or unencodable query) both show not found; 700 is
                // the cooldown; any other code shows unavailable with a retry button.
                if (this.errorCode.equals("604") || this.errorCode.equals("600")) {
                    showError(getActivity().getResources().getString(R.string.search_not_found));
                } else if (this.errorCode.equals("700")) {
                    final SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(getActivity().getResources().getString(R.string.pro_exceed_web_search));
                    final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    // Only the first sentence is bold, because the span is set before the later
                    // text is appended.
                    ssb.setSpan(boldSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append("\n");
                    // A one-minute threshold gets a fixed one-minute message. Thresholds up to 60
                    // show the minutes left, and larger thresholds add no time sentence.
                    if (getActivity().getAppConfig().searchLimitTimeThreshold == 1) {
                        ssb.append(" ");
                        ssb.append(String.format(getActivity().getResources()
                                .getString(R.string.pro_exceed_web_search_try_min),
                                String.valueOf(getActivity().getAppConfig().searchLimitTimeThreshold)));
                    } else if (getActivity().getAppConfig().searchLimitTimeThreshold <= 60) {
                        ssb.append(" ");
                        final long lastSearchTime = getActivity().getSearchLastTime();
                        long minutesLeft = 0;
                        // Without a recorded last search time, minutesLeft stays 0.
                        if (lastSearchTime > 0) {
                            final long diffInMs = System.currentTimeMillis() - lastSearchTime;
                            final long diffInMins = TimeUnit.MILLISECONDS.toMinutes(diffInMs);
                            // toMinutes truncates, so with a 30-minute threshold and a last search
                            // 12 min 59 s ago, this shows 18.
                            minutesLeft = getActivity().getAppConfig().searchLimitTimeThreshold - diffInMins;
                        }
                        ssb.append(String.format(getActivity().getResources()
                                .getString(R.string.pro_exceed_web_search_try_mins), String.valueOf(minutesLeft)));
                    }
                    ssb.append(" ");
                    ssb.append(getActivity().getResources().getString(R.string.pro_exceed_web_search_upgrade));
                    //Upgrade message
                    if (getActivity() != null) {
                        getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_error_container).setVisibility(View.VISIBLE);
                        getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_error_limit).setVisibility(View.VISIBLE);
                        ((TextView) getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_error)).setText(ssb);
                    }
                    //Display upgrade view
                    AppHelper.setProUpgradeVisible(getActivity(), true);
                } else {
                    showError(getActivity().getResources().getString(R.string.search_unavailable));
                    getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_try_again).setVisibility(View.VISIBLE);
                }
            } else {
                showError(getActivity().getResources().getString(R.string.search_unavailable));
                getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_try_again).setVisibility(View.VISIBLE);
            }
            // The results header is hidden on every error path.
            getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_header).setVisibility(View.INVISIBLE);
            getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_top_queries_container).setVisibility(View.GONE);
        }
        // The spinner is hidden on both paths, and execute_search, set to "1" in onPreExecute, is
        // cleared here.
        ImageLoadListener.hideView(getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_progress));
        AppHelper.setExecuteSearchText(getActivity(), "");
    }

    @Override
    public void onPreExecute() {
        // The dialog is only prepared when it is showing; super runs either way.
        if (getActivity() != null && getActivity().isPhotoGalleryShowing()) {
            ((TextView)getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_header)).setText("");
            ((TextView)getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.execute_search)).setText("1");
            AppHelper.hideSearchViews(getActivity());
            AppHelper.setProUpgradeVisible(getActivity(), false);
            getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_top_queries_container).setVisibility(View.GONE);
            final ImageView progressView = getActivity().getPhotoGalleryDialog().getDialog().findViewById(R.id.search_progress);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation(getActivity().loadRotateAnimation());
        }
        super.onPreExecute();
    }

    /**
     * Returns null once the activity is no longer reachable, so callers check before using it.
     */
    public final MainActivity getActivity() {
        return activityRef.get();
    }
    
    /**
     * Creates the search cache dir.
     */
    public static File ensureSearchCacheDir(final File appFilesDir) {
        // All cached search files sit in the search_cache folder under the app files directory.
        final File cacheDir = new File(appFilesDir, "search_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns the cache file for a query, or null if it would lie outside the cache dir.
     */
    private static File resolveSearchCacheFile(final File cacheDir, final String query) {
        if (query == null) {
            return null;
        }
        // The query is used as the file name as it stands.
        final File cacheFile = new File(cacheDir, query);
        try {
            // The trailing separator keeps a sibling such as search_cache2 from passing the prefix
            // test. Queries like "../x", or an empty query that resolves to the directory itself,
            // fail the test and give null.
            final String dirPath = cacheDir.getCanonicalPath() + File.separator;
            if (cacheFile.getCanonicalPath().startsWith(dirPath)) {
                return cacheFile;
            }
        } catch (IOException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
        return null;
    }

    /**
     * Input for one search. count is sent as the number of results, timeout applies in
     * milliseconds to both connect and read, and commercial switches the license filter.
     */
    public static class SearchParams {

        public String apiKey;
        public String query;
        public long count;
        public int timeout;
        public boolean commercial;

        public SearchParams(final String apiKey, final String query, final long count,
                            final int timeout, final boolean commercial) {
            this.apiKey = apiKey;
            this.query = query;
            this.count = count;
            this.timeout = timeout;
            this.commercial = commercial;
        }
    }
}
