package app.search;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.Image;
import com.dallarel.model.PhotoSearchRow;
import com.dallarel.ui.dialog.Pro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.stickers.ui.PhotoSearchRowAdapter;
import app.util.AppHelper;
import stubs.server.SearchStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a photo on the web: popular queries and image search in the photo gallery's search tab,
 * against the stand-in search server on a free local port. Its catalogue is one picture per
 * colour and shape; its top queries are those words (shapes, six pictures each, first).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Instance field, since launch and the tests read it from the same instance.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        // The server must be listening before launch(), because starting the activity loads the
        // top queries from it.
        port = freePort();
        SearchStandInServer.start(port);
        app.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("intro_shown", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        SearchStandInServer.stop();
    }

    /**
     * The port is closed again before it is used, so a URL built from it is refused: used as a
     * URL, it stands for an unreachable server.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void setSetting(MainActivity activity, String name, Object value) throws Exception {
        // Looks the field up by name on MainActivity and overrides access, so it works whatever
        // the field's visibility; a renamed field makes this throw NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(activity, value);
    }

    private MainActivity launch() throws Exception {
        return launch(null);
    }

    /**
     * Launched as the launcher does, with the server settings pointed at the stand-in and, if
     * given, the top queries already cached.
     */
    private MainActivity launch(String cachedTopQueries) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
        // The cache file goes in after create() but before start(), so it is already on disk when
        // the activity goes on to show its queries.
        if (cachedTopQueries != null) {
            File cacheDir = AppHelper.getTopQueriesCacheDir(AppHelper.getAppFilesDir(controller.get()));
            try (FileWriter writer = new FileWriter(new File(cacheDir, "top_queries.json"))) {
                writer.write(cachedTopQueries);
            }
        }
        setSetting(controller.get(), "topQueriesUrl", "http://localhost:" + port + "/top");
        setSetting(controller.get(), "searchUrl", "http://localhost:" + port + "/search");
        setSetting(controller.get(), "imageSearchApiUrl", "http://localhost:" + port);
        controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Runs the main looper until the background tasks have delivered, at most 5 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A limit of 100 polls with 50 ms sleeps gives about 5 s; each poll idles the main looper
        // so posted results are applied.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static List<TextView> tags(Dialog dialog) {
        // Each child of search_top_queries is one tag whose text sits in its topQuery view; the
        // list keeps display order.
        ViewGroup layout = dialog.findViewById(R.id.search_top_queries);
        List<TextView> tags = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            tags.add(layout.getChildAt(i).findViewById(R.id.topQuery));
        }
        return tags;
    }

    private static List<String> tagTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView tag : tags(dialog)) {
            texts.add(tag.getText().toString());
        }
        return texts;
    }

    private static void tapTag(Dialog dialog, String query) {
        for (TextView tag : tags(dialog)) {
            if (tag.getText().toString().equals(query)) {
                tag.performClick();
                // The looper is idled right after the click so the work the tap posted runs before
                // the caller checks anything.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The message lists the tags shown, so a missing query is easy to see.
        throw new AssertionError("no tag " + query + " in " + tagTexts(dialog));
    }

    /** The search task marks execute_search while it runs and clears it when done. */
    private static Dialog awaitSearch(MainActivity activity) throws InterruptedException {
        Dialog gallery = activity.getPhotoGalleryDialog().getDialog();
        TextView running = gallery.findViewById(R.id.execute_search);
        // Returns once the marker text is empty again.
        waitFor(() -> running.getText().length() == 0);
        return gallery;
    }

    private static List<PhotoSearchRow> results(Dialog gallery) {
        // Reads the adapter's own row list rather than the views, so rows that are not on screen
        // count too.
        return ((PhotoSearchRowAdapter) ((RecyclerView) gallery.findViewById(R.id.search_results)).getAdapter()).rows;
    }

    private static Dialog chooserWithTags(MainActivity activity) throws InterruptedException {
        Dialog chooser = activity.getPhotoChooserDialog().getDialog();
        // Tags load from the server after launch, so this waits until at least one is shown.
        waitFor(() -> !tags(chooser).isEmpty());
        return chooser;
    }

    private static void assertShown(Dialog gallery, int id, boolean shown) {
        assertEquals(shown, gallery.findViewById(id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void popularQueryShowsTheServersThumbnailsAndTheTappedOneIsCutOut() throws Exception {
        MainActivity activity = launch();
        tapTag(chooserWithTags(activity), "star");

        Dialog gallery = awaitSearch(activity);
        assertFalse(activity.isPhotoChooserShowing());
        List<PhotoSearchRow> rows = results(gallery);
        assertEquals(1, rows.size());
        assertEquals(6, rows.get(0).size());
        assertTrue(rows.get(0).getImages().get(0).thumbnailUrl.startsWith("http://localhost:" + port + "/images/"));
        assertEquals("Search results", ((TextView) gallery.findViewById(R.id.search_header)).getText().toString());
        RecyclerView list = gallery.findViewById(R.id.search_results);
        ImageView first = list.getChildAt(0).findViewById(R.id.gallery_photo_1);
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable);

        // Tapping a result sends it to the cut-out and closes the gallery.
        first.performClick();
        waitFor(() -> activity.findViewById(R.id.cut_out_panel).getVisibility() == View.VISIBLE);
        assertFalse(activity.isPhotoGalleryShowing());
    }

    // Rows handed back to the list stay listed, and a row that showed one picture shows all six
    // cards when it is reused for a full row.
    @Test
    public void resultRowsSurviveBeingHandedBackAndAReusedRowShowsAllItsCards() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        List<PhotoSearchRow> rows = new ArrayList<>();
        for (int size : new int[]{6, 1}) {
            PhotoSearchRow row = new PhotoSearchRow();
            for (int i = 0; i < size; i++) {
                Image image = new Image();
                image.thumbnailUrl = "http://localhost:" + port + "/images/" + i + ".jpg";
                row.add(image);
            }
            rows.add(row);
        }
        // Created without a list; updateRows supplies the rows. Passing the same list twice must
        // still leave both rows listed.
        PhotoSearchRowAdapter adapter = new PhotoSearchRowAdapter(null, activity);
        adapter.updateRows(rows);
        adapter.updateRows(rows);
        assertEquals(2, adapter.getItemCount());

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Row 1 has one picture, so card 2 is INVISIBLE; rebinding the holder to the six-picture
        // row restores it.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.gallery_photo_c_2).getVisibility());
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.gallery_photo_c_2).getVisibility());
    }

    @Test
    public void resultsAndTopQueriesAreCachedAndServedWhenTheServerIsGone() throws Exception {
        MainActivity activity = launch();
        tapTag(chooserWithTags(activity), "red");
        Dialog gallery = awaitSearch(activity);
        assertEquals(5, results(gallery).get(0).size());
        File filesDir = AppHelper.getAppFilesDir(activity);
        // A search writes its result under search_cache/ named after the query, and the top
        // queries go to top_queries_cache/top_queries.json.
        assertTrue(new File(filesDir, "search_cache/red").isFile());
        assertTrue(new File(filesDir, "top_queries_cache/top_queries.json").isFile());
        assertTrue(activity.getSearchCache().contains("red"));

        SearchStandInServer.stop();
        // Past the cooldown, the same query comes from search_cache/.
        activity.saveSearchLastTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6));
        activity.getPhotoGalleryDialog().executeSearch("red");
        awaitSearch(activity);
        assertEquals(5, results(gallery).get(0).size());
        assertShown(gallery, R.id.search_results, true);
        assertShown(gallery, R.id.search_error_container, false);

        // Clearing the field shows the popular queries again; all 11 come from the cached file,
        // since the server is gone.
        gallery.findViewById(R.id.search_clear).performClick();
        waitFor(() -> gallery.findViewById(R.id.search_top_queries_container).getVisibility() == View.VISIBLE);
        assertEquals(11, tagTexts(gallery).size());
    }

    @Test
    public void secondSearchWithinTheCooldownShowsTheLimitAndUpgradeOpensPro() throws Exception {
        MainActivity activity = launch();
        tapTag(chooserWithTags(activity), "star");
        Dialog gallery = awaitSearch(activity);
        assertEquals(1, results(gallery).size());

        // The second search follows at once, inside the cooldown, so it is refused: the limit
        // message and upgrade button show, and nothing is cached for "red".
        activity.getPhotoGalleryDialog().executeSearch("red");
        awaitSearch(activity);
        assertShown(gallery, R.id.search_error_limit, true);
        assertShown(gallery, R.id.pro_upgrade, true);
        String message = ((TextView) gallery.findViewById(R.id.search_error)).getText().toString();
        assertTrue(message, message.startsWith("You have used up your free web searches."));
        assertTrue(message, message.contains("Try again in 5 minutes."));
        assertFalse(activity.getSearchCache().contains("red"));

        gallery.findViewById(R.id.pro_upgrade).performClick();
        // Not idled: the Pro screen's button pulses for ever.
        activity.getSupportFragmentManager().executePendingTransactions();
        Pro pro = (Pro) activity.getSupportFragmentManager().findFragmentByTag("pro");
        assertTrue(pro.getDialog().isShowing());
        // Closing it also ends its wait for prices, which holds AsyncTask's serial executor.
        pro.getDialog().findViewById(R.id.pro_close).performClick();
    }

    @Test
    public void errorsShowNotFoundOrUnavailableWithTryAgain() throws Exception {
        // Cached top queries: "unicorn" is popular, but the server has no such picture.
        MainActivity activity = launch("{\"queries\":[\"star\",\"unicorn\"]}");
        // Both search endpoints point at closed ports, so every search fails to connect.
        setSetting(activity, "searchUrl", "http://localhost:" + freePort() + "/search");
        setSetting(activity, "imageSearchApiUrl", "http://localhost:" + freePort());

        // Server error: the own server is unreachable, and so is the image search API.
        tapTag(chooserWithTags(activity), "star");
        Dialog gallery = awaitSearch(activity);
        assertShown(gallery, R.id.search_unavailable, true);
        assertShown(gallery, R.id.search_try_again, true);
        // A failed search leaves the last search time at 0, so it starts no cooldown.
        assertEquals(0, activity.getSearchLastTime());

        // Empty query: not found, nothing to try again.
        activity.getPhotoGalleryDialog().executeSearch("");
        awaitSearch(activity);
        assertShown(gallery, R.id.search_not_found, true);
        assertShown(gallery, R.id.search_unavailable, false);
        assertShown(gallery, R.id.search_try_again, false);

        // No results: the server answers none, the image search API is asked and is unreachable.
        setSetting(activity, "searchUrl", "http://localhost:" + port + "/search");
        activity.getPhotoGalleryDialog().executeSearch("unicorn");
        awaitSearch(activity);
        assertShown(gallery, R.id.search_unavailable, true);
        assertShown(gallery, R.id.search_try_again, true);
        assertFalse(new File(AppHelper.getAppFilesDir(activity), "search_cache/unicorn").exists());
        assertEquals(0, activity.getSearchLastTime());

        // Try again repeats the query in the field, which the server now answers.
        gallery.findViewById(R.id.search_try_again).performClick();
        awaitSearch(activity);
        assertShown(gallery, R.id.search_error_container, false);
        assertEquals(6, results(gallery).get(0).size());
    }

    @Test
    public void typedQueryIsAskedOfTheImageSearchApi() throws Exception {
        MainActivity activity = launch();
        // Opens the gallery's search tab from the chooser without running a search.
        chooserWithTags(activity).findViewById(R.id.chooser_all_queries).performClick();
        ShadowLooper.idleMainLooper();
        Dialog gallery = activity.getPhotoGalleryDialog().getDialog();
        TextView input = gallery.findViewById(R.id.search_input);

        // Not a popular query, so only the API is asked; it has no such picture.
        input.setText("unicorn");
        // The done action on the input field starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitSearch(activity);
        assertShown(gallery, R.id.search_not_found, true);

        input.setText("blue star");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitSearch(activity);
        assertShown(gallery, R.id.search_error_container, false);
        // The API's result keeps the picture's name, which here matches the typed query.
        assertEquals(1, results(gallery).get(0).size());
        assertEquals("blue star", results(gallery).get(0).getImages().get(0).name);
    }

    @Test
    public void typingFiltersThePopularQueries() throws Exception {
        MainActivity activity = launch();
        chooserWithTags(activity).findViewById(R.id.chooser_all_queries).performClick();
        ShadowLooper.idleMainLooper();
        Dialog gallery = activity.getPhotoGalleryDialog().getDialog();
        // The 11 popular queries show under the "Popular searches" header before anything is
        // typed.
        waitFor(() -> tagTexts(gallery).size() == 11);
        assertEquals("Popular searches", ((TextView) gallery.findViewById(R.id.search_header)).getText().toString());

        TextView input = gallery.findViewById(R.id.search_input);
        // Matching ignores case and the trailing space: "re" occurs in square, red and green,
        // which keep the order of the popular list, shapes first.
        input.setText("RE ");
        waitFor(() -> tagTexts(gallery).size() == 3);
        assertEquals(List.of("square", "red", "green"), tagTexts(gallery));

        input.setText("zzz");
        // With no tag matching "zzz", the whole tag container is hidden.
        waitFor(() -> gallery.findViewById(R.id.search_top_queries_container).getVisibility() != View.VISIBLE);

        // A later match shows the container again, now with "star" as the only tag.
        input.setText("st");
        waitFor(() -> tagTexts(gallery).equals(List.of("star")));
        assertShown(gallery, R.id.search_top_queries_container, true);
    }
}
