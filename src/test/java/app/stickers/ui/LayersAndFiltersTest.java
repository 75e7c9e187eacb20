/*
 * Robolectric tests, run with native graphics, of the editor's sticker layers and filters, driven
 * through MainActivity. Each test starts with launch, which opens the activity past the intro and
 * closes the photo chooser. It then adds stickers by tapping the sticker strip or through
 * addStickerLayer, and checks that the canvas sticker list, the layers adapter's names and
 * categories, and the strip's selection change together. Touches are sent as single MotionEvents,
 * and asynchronous work is awaited by polling the main looper. countEvents reads analytics events
 * from the captured log, and writePhoto saves a picture to pick as the background.
 */
package app.stickers.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.StickersCategory;
import com.xiaopo.flying.sticker.StickerView;

import app.gallery.StickerUrlCatalog;
import app.ui.CircleFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import b.g.a.a.e_2;
import b.g.a.a.h_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Layers and filters: the sticker canvas and the layers list stay in step through delete,
 * select and reorder; the filters strip previews and applies the effects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersAndFiltersTest {

    /** Launches the editor as on a later start and closes the photo chooser it opens. */
    private static MainActivity launch() {
        // Stores intro_shown as true before launch, as on a later start.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, 0).edit()
                .putBoolean("intro_shown", true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Closes the photo chooser the launch opened, then idles so the dismissal is processed
        // before the test touches the editor.
        activity.dismissPhotoChooserDialog();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper each
        // turn; the final assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; a DOWN then UP pair built this way is a tap with
        // no duration, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static View row(MainActivity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so only
        // visible rows can be found this way.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sticker_image);
    }

    /** Adds a plain sticker as a picked sticker would be added. */
    private static h_2 addSticker(MainActivity activity, String name, StickersCategory category) {
        // A blank, transparent 60 by 40 bitmap; the filter tests later read the drawable back as a
        // BitmapDrawable.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        h_2 sticker = new e_2(new BitmapDrawable(activity.getResources(), bitmap));
        activity.addStickerLayer(sticker, name, category);
        // Idles so the layers list binds the new row before the caller looks it up.
        ShadowLooper.idleMainLooper();
        return sticker;
    }

    @Test
    public void deleteIconRemovesStickerAndItsRow() throws Exception {
        MainActivity activity = launch();
        StickerView canvas = activity.getStickerView();
        RecyclerView layers = activity.findViewById(R.id.layers);
        StickersAdapter strip = activity.stickersAdapter;
        // Name of the first strip entry, the sticker tapped first and the one that survives the
        // delete.
        String first = strip.stickers.get(0);

        row(activity, R.id.stickers, 0).performClick();
        // Each strip tap adds its sticker asynchronously, so the test waits for the count to grow
        // before the next tap.
        waitFor(() -> canvas.getStickerCount() == 1);
        row(activity, R.id.stickers, 1).performClick();
        waitFor(() -> canvas.getStickerCount() == 2);
        // The first sticker on the canvas, which is not the selected one.
        h_2 kept = canvas.getStickers().get(0);

        // The delete icon sits on the selected (last added) sticker's left-top corner.
        float[] corners = canvas.getCurrentSticker().getMappedCorners();
        // corners[0] and corners[1] are the x and y of the first mapped corner; DOWN and UP both
        // land there.
        touch(canvas, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(canvas, MotionEvent.ACTION_UP, corners[0], corners[1]);
        ShadowLooper.idleMainLooper();

        // Only the earlier sticker remains, the layers list keeps just its name and category in
        // one child row, and the strip's selection resets to -1.
        assertEquals(Arrays.asList(kept), canvas.getStickers());
        assertEquals(Arrays.asList(first), activity.layersAdapter.names);
        assertEquals(1, activity.layersAdapter.categories.size());
        assertEquals(1, layers.getChildCount());
        assertEquals(-1, strip.selectedPosition);
        // The rows were rebound, recycling the pictures they showed; the next frame draws the kept
        // sticker and the rows without a recycled picture.
        View window = activity.getWindow().getDecorView();
        // Drawing a recycled bitmap throws, so finishing this draw without an exception is the
        // check.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void draggingTheFirstRowBringsItsStickerToTheTop() throws Exception {
        MainActivity activity = launch();
        StickerView canvas = activity.getStickerView();
        // Three layers in the order a, b, c with different categories, so the order of the
        // category list can be checked as well.
        h_2 a = addSticker(activity, "file:///a.png", StickersCategory.values()[1]);
        h_2 b = addSticker(activity, "file:///b.png", StickersCategory.values()[2]);
        h_2 c = addSticker(activity, "file:///c.png", StickersCategory.values()[3]);

        // A long press on the first row starts the drag; lifting the finger ends it.
        RecyclerView layers = activity.findViewById(R.id.layers);
        View row = layers.findViewHolderForAdapterPosition(0).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(layers, MotionEvent.ACTION_DOWN, x, y);
        // Advances virtual time past the long-press timeout plus 100 ms, so the press counts as
        // long and the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // A 5 px move while pressed, then the lift; the one-second idle lets the drop and its list
        // updates finish.
        touch(layers, MotionEvent.ACTION_MOVE, x, y + 5);
        touch(layers, MotionEvent.ACTION_UP, x, y + 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The end of the canvas list is the top, so a moves from first to last while b and c keep
        // their order; names and categories follow the same reordering.
        assertEquals(Arrays.asList(b, c, a), canvas.getStickers());
        assertEquals(Arrays.asList("file:///b.png", "file:///c.png", "file:///a.png"), activity.layersAdapter.names);
        assertEquals(Arrays.asList(StickersCategory.values()[2], StickersCategory.values()[3], StickersCategory.values()[1]),
                activity.layersAdapter.categories);
    }

    @Test
    public void tappingALayerRowPointsTheStripAtItAndTakesItOffTheCanvas() throws Exception {
        MainActivity activity = launch();
        StickerView canvas = activity.getStickerView();
        StickersAdapter strip = activity.stickersAdapter;
        StickersCategory first = StickersCategory.values()[1];
        StickersCategory second = StickersCategory.values()[2];
        // URLs taken from the catalog at index 2 of one category and index 1 of the other, so the
        // strip selection can be checked against those positions.
        String firstUrl = new StickerUrlCatalog().getStickerUrls(first).get(2);
        String secondUrl = new StickerUrlCatalog().getStickerUrls(second).get(1);
        addSticker(activity, firstUrl, first);
        h_2 kept = addSticker(activity, secondUrl, second);

        row(activity, R.id.layers, 0).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping row 0, the first-added sticker, switches the strip to its category and selects
        // index 2, its URL's place in that list; the layer also leaves the canvas and both lists.
        assertEquals(first, strip.category);
        assertEquals(2, strip.selectedPosition);
        assertEquals(Arrays.asList(kept), canvas.getStickers());
        assertEquals(Arrays.asList(secondUrl), activity.layersAdapter.names);
        assertEquals(Arrays.asList(second), activity.layersAdapter.categories);

        // The remaining row moved up and now answers for its own layer.
        row(activity, R.id.layers, 0).performClick();
        ShadowLooper.idleMainLooper();
        // Selection 1 is secondUrl's index in its category; after this tap the canvas and the
        // names list are empty.
        assertEquals(second, strip.category);
        assertEquals(1, strip.selectedPosition);
        assertEquals(0, canvas.getStickerCount());
        assertEquals(0, activity.layersAdapter.names.size());
    }

    @Test
    public void filtersStripHasTenEffectsForAStickerAndEighteenForABackground() throws Exception {
        MainActivity activity = launch();
        RecyclerView filters = activity.findViewById(R.id.filters);
        addSticker(activity, "file:///a.png", StickersCategory.values()[1]);
        // Adding a sticker shows the filters strip with ten effects for the sticker type.
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(10, filters.getAdapter().getItemCount());
        // The circle effect is set to its size of 40.
        CircleFilter circle = (CircleFilter) ((StickerAdapter) filters.getAdapter()).effectPipeline.effects.get(3);
        // The uniform is read under the filter's own radius location key.
        assertEquals(40.0f, circle.uniforms.get(circle.radiusLocation));
        Bitmap preview = ((BitmapDrawable) ((ImageView) row(activity, R.id.filters, 0)).getDrawable()).getBitmap();
        // Previews are 128 px wide, not the sticker's 60.
        assertEquals(128, preview.getWidth());
        // The tooltip on the second preview shows on first use only.
        addSticker(activity, "file:///b.png", StickersCategory.values()[1]);
        // The second sticker brings exactly one tooltip event.
        assertEquals(1, countEvents("filters_choose_tooltip_show"));

        // The main photo is tapped before a picture is picked; the wait below ends once the
        // adapter's type is BACKGROUND, which has 18 effects.
        activity.findViewById(R.id.main_photo).performClick();
        ShadowLooper.idleMainLooper();
        activity.selectGalleryImage("file://" + writePhoto(activity).getPath());
        waitFor(() -> ((StickerAdapter) filters.getAdapter()).type == StickerAdapter.StickerType.BACKGROUND);
        assertEquals(18, filters.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnEffectShowsItAndTheLockDropsItForAnUnpaidUser() throws Exception {
        MainActivity activity = launch();
        e_2 sticker = (e_2) addSticker(activity, "file:///a.png", StickersCategory.values()[1]);
        Drawable original = sticker.getDrawable();

        // Tapping the effect at index 3 puts a new drawable on the sticker and swaps the main
        // action bar for the filters bar.
        row(activity, R.id.filters, 3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filters_action_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_action_bar).getVisibility());
        assertNotSame(original, sticker.getDrawable());
        // The renderer stand-in passes the picture through unchanged.
        assertTrue(((BitmapDrawable) original).getBitmap().sameAs(((BitmapDrawable) sticker.getDrawable()).getBitmap()));

        // Applying is locked (apply_filters_locked): the pro screen is offered and the effect dropped.
        // The looper is not idled afterwards: the pro screen's button pulses without end.
        activity.findViewById(R.id.filters_apply).performClick();
        // Matches only a message with exactly this bundle text, with outgoing set to FILTERS.
        assertEquals(1, countEvents("pro_dialog_displayed Bundle[{outgoing=FILTERS}]"));
        // The same original drawable object is back on the sticker, and the main bar shows again.
        assertSame(original, sticker.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_action_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.filters_action_bar).getVisibility());
    }

    private static int countEvents(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Exact match on "event <text>" or on "event <text> Bundle[{}]", so an event with
            // parameters must be passed with its bundle text, as the pro-screen check does.
            if (item.msg.equals("event " + text) || item.msg.equals("event " + text + " Bundle[{}]")) {
                count++;
            }
        }
        return count;
    }

    private static File writePhoto(MainActivity activity) throws Exception {
        // A 90 by 60 all-green PNG in the cache directory; the file name is fixed, so each call
        // overwrites the last.
        Bitmap photo = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "background.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
