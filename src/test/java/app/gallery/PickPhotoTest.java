package app.gallery;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.GalleryMode;
import com.dallarel.model.PhotoGalleryRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.stickers.ui.PhotoChooserAdapter;
import app.stickers.ui.PhotoGalleryRowAdapter;
import stubs.server.SearchStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a photo: the chooser's demo strip and device photos, the "All photos" tab, the storage
 * permission branch and the MediaStore paging. The device's photos are MediaStore rows this test
 * provides; the demo photos come from the stand-in server on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    /**
     * The host's MediaStore: photo i (1..count) has _id i and a PNG of (20 + i) x 10 pixels as
     * _data; the newest (highest id) comes first, as the app sorts by DATE_ADDED DESC. It counts
     * the queries for the list and keeps the last photo looked up by its own URI.
     */
    static class MediaProvider extends ContentProvider {
        /**
         * Holds the generated files, named "<id>.png", which the rows' _data column points at.
         */
        final File dir;
        final int count;
        /**
         * The test thread polls these fields in waitFor lambdas while the app's background tasks
         * may be the ones querying, so they are volatile.
         */
        volatile int listQueries;
        volatile String lastLookup;

        MediaProvider(File dir, int count) {
            this.dir = dir;
            this.count = count;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            boolean list = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Only queries against the collection URI are counted; a lookup of a single photo
            // counts zero here.
            listQueries += list ? 1 : 0;
            // Collection queries leave the last single-photo lookup unchanged, so a later page
            // load cannot overwrite it.
            lastLookup = list ? lastLookup : uri.toString();
            // Counts down from count, so the highest id comes first, matching DATE_ADDED DESC
            // ordering.
            for (long id = count; id >= 1; id--) {
                if (list || uri.getLastPathSegment().equals(String.valueOf(id))) {
                    cursor.addRow(new Object[]{new File(dir, id + ".png").getPath(), id});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static because launch() is static and has to hand the port to the static demoPhotosUrl
     * field.
     */
    private static int port;

    @Before
    public void skipIntro() {
        // commit() rather than apply() writes the flag synchronously, so it is already set when
        // launch() creates the activity.
        app.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("intro_shown", true).commit();
    }

    @Before
    public void startServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SearchStandInServer.start(port);
    }

    @After
    public void stopServer() {
        SearchStandInServer.stop();
    }

    /**
     * Writes count PNGs, where photo id is (20 + id) x 10 pixels (id 44 is 64 wide), and registers
     * the provider under MediaStore.AUTHORITY. The app's ContentResolver queries for
     * EXTERNAL_CONTENT_URI then reach this provider.
     */
    private MediaProvider providePhotos(int count) throws Exception {
        File dir = new File(app.getFilesDir(), "camera");
        dir.mkdirs();
        for (int id = 1; id <= count; id++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, id + ".png"))) {
                Bitmap.createBitmap(20 + id, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MediaProvider provider = new MediaProvider(dir, count);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        return provider;
    }

    /**
     * Gives the form in which the app lists a device photo, such as the collection URI followed by
     * "/30"; assertions compare against it.
     */
    private static String photoUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();
    }

    /**
     * Launched as the launcher does; a later start goes straight to the chooser for the cut-out.
     * The top-queries server is pointed at a closed local port: the chooser's tags fail to load;
     * the demo photos' host at the stand-in.
     */
    private static MainActivity launch() throws Exception {
        // The launcher intent makes the activity take its normal launch path, which shows the
        // chooser once the intro has been seen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only create() runs here, so the fields below exist on the instance but are still unused;
        // they must be set before start() and resume() trigger the loads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
        Field topQueriesUrl = MainActivity.class.getDeclaredField("topQueriesUrl");
        topQueriesUrl.setAccessible(true);
        // The port is free while the socket is open and nothing listens once it closes, so
        // requests for top queries are refused and the chooser's tags fail to load.
        try (ServerSocket closed = new ServerSocket(0)) {
            topQueriesUrl.set(controller.get(), "http://localhost:" + closed.getLocalPort() + "/top");
        }
        Field demoPhotosUrl = MainActivity.class.getDeclaredField("demoPhotosUrl");
        demoPhotosUrl.setAccessible(true);
        // demoPhotosUrl is static, hence the null target for the reflective set.
        demoPhotosUrl.set(null, "http://localhost:" + port);
        controller.start().postCreate(null).resume().visible();
        // Runs the main-thread work that the lifecycle calls posted, such as showing the chooser,
        // before the test inspects the activity.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Runs the main looper until the background tasks have delivered, at most 5 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A limit of 100 polls with 50 ms sleeps gives at most about 5 s; each round idles the
        // main looper so results that background tasks posted get delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The final check runs even when the loop ended early, so a condition met on the last poll
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static RecyclerView list(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Scrolls through the chooser's four demo tiles, waiting until each shows its picture. */
    private static RecyclerView demoTiles(MainActivity activity) throws InterruptedException {
        // A RecyclerView binds holders only for positions in view, so each tile is scrolled to
        // before the test waits for it. A BitmapDrawable in the tile means its picture has been
        // decoded.
        RecyclerView demos = list(activity.getPhotoChooserDialog().getDialog(), R.id.demo_results);
        for (int i = 0; i < 4; i++) {
            final int position = i;
            demos.scrollToPosition(position);
            waitFor(() -> demos.findViewHolderForAdapterPosition(position) != null
                    && ((ImageView) demos.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.gallery_photo)).getDrawable() instanceof BitmapDrawable);
        }
        return demos;
    }

    private static List<String> listed(RecyclerView view) {
        // photoPaths is null until the adapter receives its first list; the empty fallback lets
        // size checks simply keep waiting.
        List<String> paths = ((PhotoChooserAdapter) view.getAdapter()).photoPaths;
        return paths == null ? new ArrayList<String>() : paths;
    }

    @Test
    public void chooserListsDevicePhotosAndTheTappedOneIsCutOut() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaProvider provider = providePhotos(30);
        MainActivity activity = launch();
        assertTrue(activity.isPhotoChooserShowing());
        Dialog chooser = activity.getPhotoChooserDialog().getDialog();
        RecyclerView demos = list(chooser, R.id.demo_results);
        RecyclerView photos = list(chooser, R.id.gallery_results);
        // 30 photos exist, but the chooser's first page lists only the 23 newest, while the demo
        // strip holds four entries.
        waitFor(() -> listed(demos).size() == 4 && listed(photos).size() == 23);

        // Bundled object photo first, then the three downloadable demos; the newest device photo first.
        assertEquals("drawable://" + R.drawable.object_1, listed(demos).get(0));
        assertEquals(DemoGalleryImages.getDemoUrls(), listed(demos).subList(1, 4));
        // The newest photo has the highest id, 30, so it heads the device list.
        assertEquals(photoUri(30), listed(photos).get(0));

        // Clicks the first child on screen, which is position 0 and therefore photo 30.
        photos.getChildAt(0).findViewById(R.id.gallery_photo).performClick();
        waitFor(() -> activity.findViewById(R.id.cut_out_panel).getVisibility() == View.VISIBLE);
        assertFalse(activity.isPhotoChooserShowing());
        // The cut-out used the tapped content URI: the app looked photo 30 up through the provider
        // by its own URI.
        assertEquals(photoUri(30), provider.lastLookup);
    }

    @Test
    public void demoTilesShowPicturesAndOneIsCutOutThenAnotherSetAsBackground() throws Exception {
        // No storage permission is granted, so only the demo strip matters here; it loads either
        // way.
        MainActivity activity = launch();
        demoTiles(activity).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.gallery_photo).performClick();
        waitFor(() -> activity.findViewById(R.id.cut_out_panel).getVisibility() == View.VISIBLE);

        // Finishing the cut-out switches the gallery to background mode, so the next tapped photo
        // becomes the background rather than another cut-out.
        activity.findViewById(R.id.cut_out_done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(GalleryMode.BACKGROUND, activity.getGalleryMode());
        demoTiles(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gallery_photo).performClick();
        ImageView background = activity.findViewById(R.id.main_background);
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        assertFalse(activity.isPhotoChooserShowing());
        assertEquals(600, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void allPhotosShowsRowsOfSixPageByPageAndSetsTheTappedBackground() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        providePhotos(50);
        MainActivity activity = launch();
        // Closes the chooser opened at launch; tapping the main photo opens it again, now in
        // background mode, which is why the bundled first demo is background_1 instead of
        // object_1.
        activity.dismissPhotoChooserDialog();
        activity.findViewById(R.id.main_photo).performClick();
        ShadowLooper.idleMainLooper();
        Dialog chooser = activity.getPhotoChooserDialog().getDialog();
        waitFor(() -> listed(list(chooser, R.id.demo_results)).size() == 4);
        assertEquals("drawable://" + R.drawable.background_1, listed(list(chooser, R.id.demo_results)).get(0));

        // All photos swaps the chooser for the gallery dialog.
        chooser.findViewById(R.id.chooser_all_photos).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isPhotoGalleryShowing());
        assertFalse(activity.isPhotoChooserShowing());
        RecyclerView rows = list(activity.getPhotoGalleryDialog().getDialog(), R.id.gallery_results);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Pages of 23, 24 and 3 photos, each cut into rows of six, load as the list reaches its end.
        waitFor(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return rows.getAdapter().getItemCount() == 9;
        });
        List<PhotoGalleryRow> loaded = ((PhotoGalleryRowAdapter) rows.getAdapter()).rows;
        // Row 3 is the short last row of the first page, since 23 = 3 x 6 + 5.
        assertEquals(5, loaded.get(3).size());
        assertEquals(3, loaded.get(8).size());
        // Row 0 holds photos 50 down to 45, so row 1 starts at 44.
        assertEquals(photoUri(50 - 6), loaded.get(1).getUrls().get(0));

        rows.scrollToPosition(1);
        ShadowLooper.idleMainLooper();
        // The first card of row 1 is photo 44, so the background must decode 20 + 44 = 64 pixels
        // wide.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gallery_photo_1).performClick();
        ImageView background = activity.findViewById(R.id.main_background);
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        assertFalse(activity.isPhotoGalleryShowing());
        assertEquals(20 + 44, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withoutStoragePermissionTheChooserAsksForItAndListsPhotosOnceGranted() throws Exception {
        MediaProvider provider = providePhotos(5);
        MainActivity activity = launch();
        Dialog chooser = activity.getPhotoChooserDialog().getDialog();
        // Without the permission the activity adds the fragment tagged storage_permission and the
        // chooser shows its permission prompt in place of the photo list.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("storage_permission"));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.permission_container).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.photos_container).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.photo_chooser_back_button).getVisibility());
        waitFor(() -> listed(list(chooser, R.id.demo_results)).size() == 4);
        // The demo strip finished loading and the MediaStore was still never queried for the list.
        assertEquals(0, provider.listQueries);

        // Robolectric only records the request, so the test checks the recorded permission and
        // request code, then grants it and delivers the result itself.
        chooser.findViewById(R.id.allow_access_btn).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(MainActivity.STORAGE_PERMISSION_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(MainActivity.STORAGE_PERMISSION_REQUEST,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the chooser queries the provider, and all five photos fit on the first
        // page.
        waitFor(() -> listed(list(chooser, R.id.gallery_results)).size() == 5);
        assertEquals(View.GONE, chooser.findViewById(R.id.permission_container).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.photos_container).getVisibility());
    }

    @Test
    public void chooserPagesThroughTheDevicePhotosUntilExhausted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaProvider provider = providePhotos(50);
        MainActivity activity = launch();
        RecyclerView photos = list(activity.getPhotoChooserDialog().getDialog(), R.id.gallery_results);
        // Running totals after each page: 23, then 23 + 24 = 47, then 47 + 3 = 50. Scrolling to
        // the last listed item after each one asks for the next page.
        int[] expected = {23, 47, 50};
        for (int page = 0; page < expected.length; page++) {
            final int count = expected[page];
            waitFor(() -> listed(photos).size() == count);
            photos.scrollToPosition(count - 1);
            ShadowLooper.idleMainLooper();
        }
        // The scroll past the last photo finds the loader exhausted; no page is asked for after that.
        waitFor(() -> provider.listQueries == 4);
        // Scrolling away and back to the end would normally ask for another page; the sleep and
        // second idle give any such load time to run before the count is checked.
        photos.scrollToPosition(0);
        photos.scrollToPosition(49);
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(4, provider.listQueries);
        assertEquals(50, listed(photos).size());
        // The oldest photo, id 1, ends the list.
        assertEquals(photoUri(1), listed(photos).get(49));
    }

    @Test
    public void loaderCutsEachPageIntoRowsOfSix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        providePhotos(50);
        // Only created, not launched; loadRows needs just a Context and the registered provider.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        PhotoGalleryLoader loader = new PhotoGalleryLoader();

        // Each loadRows call reads the next page and cuts it into rows of at most six: 23 photos
        // give 6,6,6,5, then 24 give four full rows and the last 3 give one row.
        List<PhotoGalleryRow> first = loader.loadRows(activity);
        assertEquals(List.of(6, 6, 6, 5), sizes(first));
        assertEquals(List.of(6, 6, 6, 6), sizes(loader.loadRows(activity)));
        List<PhotoGalleryRow> last = loader.loadRows(activity);
        assertEquals(List.of(3), sizes(last));
        assertEquals(List.of(photoUri(3), photoUri(2), photoUri(1)), last.get(0).getUrls());
        // A short page does not mark the loader exhausted; only a load that returns no rows does.
        assertFalse(loader.exhausted);
        assertTrue(loader.loadRows(activity).isEmpty());
        assertTrue(loader.exhausted);

        // A holder that showed the short row shows all six cards again for a full row.
        PhotoGalleryRowAdapter adapter = new PhotoGalleryRowAdapter(first, activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 3);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.gallery_photo_c_6).getVisibility());
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.gallery_photo_c_6).getVisibility());

        // With the permission denied, queryImageUris gives null and loadRows an empty list; a null
        // context also gives an empty list.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(null, new PhotoGalleryLoader().queryImageUris(activity, null));
        assertTrue(new PhotoGalleryLoader().loadRows(activity).isEmpty());
        assertTrue(new PhotoGalleryLoader().loadRows(null).isEmpty());
    }

    // Picked documents with no file path behind them: a download whose id is no number is copied
    // and loaded from the copy; a media document that is no image, video or audio is loaded as it is.
    @Test
    public void documentsWithoutAFilePathAreCopiedOrLoadedAsTheyAre() throws Exception {
        MainActivity activity = launch();
        activity.dismissPhotoChooserDialog();
        activity.findViewById(R.id.main_photo).performClick();
        ShadowLooper.idleMainLooper();
        ImageView background = activity.findViewById(R.id.main_background);
        // The download's id is not numeric, so it cannot be resolved to a MediaStore row by
        // number. The media document has a type prefix that is not image, video or audio.
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12");
        Uri media = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:7");
        int width = 30;
        for (Uri document : new Uri[]{download, media}) {
            ResolveInfo provider = new ResolveInfo();
            provider.providerInfo = new ProviderInfo();
            provider.providerInfo.authority = document.getAuthority();
            // Registering a documents provider for the authority lets DocumentsContract treat the
            // URI as a document URI.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The widths are 31 and then 32, so each wait tells the two loads apart.
            Bitmap.createBitmap(++width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // The supplier creates a fresh stream on each open, so repeated reads by the app all
            // see the full PNG.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(png.toByteArray()));

            activity.selectGalleryImage(document.toString());
            final int expected = width;
            waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == expected);
        }
        // The download was copied into the cache directory under its document id.
        assertTrue(new File(activity.getCacheDir(), "msf:12").isFile());
    }

    /**
     * Row sizes in order, so a page's layout can be compared as a list such as [6, 6, 6, 5].
     */
    private static List<Integer> sizes(List<PhotoGalleryRow> rows) {
        List<Integer> sizes = new ArrayList<>();
        for (PhotoGalleryRow row : rows) {
            sizes.add(row.size());
        }
        return sizes;
    }
}
