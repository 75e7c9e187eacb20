package app.stickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.StickersCategory;
import com.dallarel.ui.dialog.Pro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.gallery.StickerUrlCatalog;
import app.ui.ProFeature;
import app.ui.RemoteConfig;
import app.util.AppHelper;
import b.g.a.a.e_2;

/**
 * The sticker shop, category previews, the editor strip, locked stickers and my stickers, as an
 * unpaid user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {

    private MainActivity activity;
    private boolean lockEnabled;
    private long lockPercent;

    private MainActivity launch() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, 0)
                .edit().putBoolean("intro_shown", true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        RemoteConfig config = activity.getAppConfig();
        lockEnabled = config.lockStickersEnabled;
        lockPercent = config.lockStickersPercent;
        config.lockStickersEnabled = true;
        config.lockStickersPercent = 50;
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @After
    public void restoreConfig() {
        if (activity != null) {
            activity.getAppConfig().lockStickersEnabled = lockEnabled;
            activity.getAppConfig().lockStickersPercent = lockPercent;
        }
    }

    // Runs the main looper until the background work the condition waits for has come back, for
    // at most 20 s (the cut-out takes a few seconds on a busy machine).
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private RecyclerView shopList(int id) {
        return activity.getStickersShopDialog().getDialog().findViewById(id);
    }

    private int stickerCount() {
        return activity.getStickerView().getStickerCount();
    }

    @Test
    public void freeStickerFromShopAndStripLandsOnCanvas() throws Exception {
        launch();
        activity.findViewById(R.id.main_stickers).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = shopList(R.id.collections);
        View firstRow = list.getChildAt(0);
        assertEquals("Birthday", ((TextView) firstRow.findViewById(R.id.collection_text_2)).getText().toString());
        firstRow.findViewById(R.id.collection_photo_2).performClick();
        ShadowLooper.idleMainLooper();

        // The preview's first sticker is free; the tap closes the shop and shows the spinner.
        list.getChildAt(0).findViewById(R.id.sticker_photo_1).performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.executePendingTransactions();
        assertNotNull(fragments.findFragmentByTag("photo_loading"));
        waitFor(() -> stickerCount() == 1);
        assertFalse(activity.isStickersShopShowing());
        assertNull(fragments.findFragmentByTag("photo_loading"));

        String first = "assets://stickers/birthday/1.png";
        e_2 sticker = (e_2) activity.getStickerView().getStickers().get(0);
        assertEquals(128, ((BitmapDrawable) sticker.getDrawable()).getBitmap().getWidth());
        assertEquals(Arrays.asList(first), activity.layersAdapter.names);
        assertEquals(StickersCategory.BIRTHDAY, activity.layersAdapter.categories.get(0));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.layers)).getChildCount());

        // The editor strip now shows the category with that sticker marked; its second one is free.
        RecyclerView strip = activity.findViewById(R.id.stickers);
        assertEquals(StickersCategory.BIRTHDAY, activity.stickersAdapter.category);
        assertEquals(0, activity.stickersAdapter.selectedPosition);
        // Handed its own list again, the strip keeps it.
        int count = activity.stickersAdapter.getItemCount();
        activity.stickersAdapter.setStickers(activity.stickersAdapter.stickers, StickersCategory.BIRTHDAY);
        ShadowLooper.idleMainLooper();
        assertEquals(count, activity.stickersAdapter.getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sticker_image).performClick();
        waitFor(() -> stickerCount() == 2);
        assertEquals("assets://stickers/birthday/2.png", activity.layersAdapter.names.get(1));
        assertEquals(1, activity.stickersAdapter.selectedPosition);
    }

    // Closes the Pro screen with its close button before the looper runs again: its button pulses
    // without end. With the store's products listed the close opens the follow-up offer, whose close
    // closes both.
    private void closePro(Pro pro) {
        pro.getDialog().findViewById(R.id.pro_close).performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.executePendingTransactions();
        ((DialogFragment) fragments.findFragmentByTag("pro_over")).getDialog().findViewById(R.id.pro_close).performClick();
        fragments.executePendingTransactions();
    }

    // Binds one strip item as the list would and tells whether it came out locked.
    private boolean stripLocked(int position) {
        RecyclerView strip = activity.findViewById(R.id.stickers);
        StickersAdapter adapter = activity.stickersAdapter;
        StickersAdapter.StickerViewHolder holder = (StickersAdapter.StickerViewHolder) adapter.onCreateViewHolder(strip, 0);
        adapter.onBindViewHolder(holder, position);
        boolean badge = holder.proImage.getVisibility() == View.VISIBLE;
        holder.stickerImage.performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.executePendingTransactions();
        Pro pro = (Pro) fragments.findFragmentByTag("pro");
        // A free item starts loading the sticker instead of the Pro screen.
        assertEquals(badge, pro != null);
        if (pro != null) {
            assertEquals(ProFeature.STICKERS, pro.getOutgoing());
            closePro(pro);
        }
        return badge;
    }

    @Test
    public void lockStartsAtTheConfiguredShareOfTheCategory() {
        launch();
        RemoteConfig config = activity.getAppConfig();
        // Four stickers at 50 %: the first two are free.
        assertEquals(StickerUrlCatalog.STICKERS_PER_CATEGORY, activity.stickersAdapter.getItemCount());
        assertFalse(stripLocked(1));
        assertTrue(stripLocked(2));
        config.lockStickersPercent = 0;
        assertTrue(stripLocked(0));
        config.lockStickersPercent = 100;
        assertFalse(stripLocked(3));
        config.lockStickersPercent = 0;
        config.lockStickersEnabled = false;
        assertFalse(stripLocked(0));
    }

    @Test
    public void previewShowsRowsOfThreeAndLocksPastTheShare() {
        launch();
        activity.findViewById(R.id.main_stickers).performClick();
        ShadowLooper.idleMainLooper();
        activity.showStickersPreview(StickersCategory.CARS);
        ShadowLooper.idleMainLooper();
        RecyclerView list = shopList(R.id.collections);
        // Four stickers: a row of three and a row of one whose other slots are hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        View full = list.getChildAt(0);
        View shortRow = list.getChildAt(1);
        assertEquals(View.GONE, shortRow.findViewById(R.id.container_2).getVisibility());
        assertEquals(View.GONE, shortRow.findViewById(R.id.container_3).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.sticker_photo_pro_2).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.sticker_photo_pro_3).getVisibility());
        assertEquals(View.VISIBLE, shortRow.findViewById(R.id.sticker_photo_pro_1).getVisibility());

        full.findViewById(R.id.sticker_photo_3).performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.executePendingTransactions();
        Pro pro = (Pro) fragments.findFragmentByTag("pro");
        assertEquals(ProFeature.STICKERS, pro.getOutgoing());
        closePro(pro);
        assertTrue(activity.isStickersShopShowing());
        assertEquals(0, stickerCount());
    }

    @Test
    public void shopListsEveryCategoryButMyStickersInRowsOfThree() {
        launch();
        activity.findViewById(R.id.main_stickers).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = shopList(R.id.collections);
        CollectionAdapter adapter = (CollectionAdapter) list.getAdapter();
        // 49 categories: 16 full rows and a last row of one.
        assertEquals(17, adapter.getItemCount());
        CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 16);
        assertEquals("Medicine", holder.textOne.getText().toString());
        assertEquals(View.GONE, holder.containerTwo.getVisibility());
        assertEquals(View.GONE, holder.containerThree.getVisibility());
        // A holder reused for a full row shows all three cards again.
        adapter.onBindViewHolder(holder, 7);
        assertEquals(View.VISIBLE, holder.containerTwo.getVisibility());
        assertEquals(View.VISIBLE, holder.containerThree.getVisibility());
        for (int row = 0; row < adapter.getItemCount(); row++) {
            assertFalse(adapter.rows.get(row).getCollections().toString(),
                    adapter.rows.get(row).getCollections().stream().anyMatch(c -> c.getCategory() == StickersCategory.MY_STICKERS));
        }
    }

    // Cuts out the demo photo and keeps the result; returns the saved file's URI.
    private String cutOut() throws InterruptedException {
        activity.selectGalleryImage("drawable://" + R.drawable.object_1);
        View cutOutPanel = activity.findViewById(R.id.cut_out_panel);
        waitFor(() -> cutOutPanel.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.cut_out_done).performClick();
        assertEquals(1, stickerCount());
        return activity.layersAdapter.names.get(0);
    }

    @Test
    public void savedCutOutIsOfferedUnderMyStickersAndNeverLocked() throws Exception {
        launch();
        // Without storage permission the cut-out is kept in the app's own folder.
        String saved = cutOut();
        assertTrue(saved.startsWith("file://" + AppHelper.getStickersDir(activity).getPath() + "/"));

        activity.findViewById(R.id.main_stickers).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView mine = shopList(R.id.my_stickers);
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList(saved), ((MyStickersAdapter) mine.getAdapter()).paths);
        mine.getChildAt(0).findViewById(R.id.sticker_image).performClick();
        waitFor(() -> stickerCount() == 2);
        assertEquals(saved, activity.layersAdapter.names.get(1));
        assertEquals(StickersCategory.MY_STICKERS, activity.layersAdapter.categories.get(1));

        // The strip's MY_STICKERS lists the same file and locks none of it, even at 0 %.
        activity.stickersAdapter.setCategory(StickersCategory.MY_STICKERS);
        assertEquals(Arrays.asList(saved), activity.stickersAdapter.stickers);
        activity.getAppConfig().lockStickersPercent = 0;
        assertFalse(stripLocked(0));
    }

    @Test
    public void withStorageAccessCutOutGoesToTheSharedStickersFolder() throws Exception {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String saved = cutOut();
        // That folder is listed through the media store, which learns of the file by the scan.
        String path = AppHelper.getStickersFolder().getPath() + "/";
        assertTrue(saved, saved.startsWith("file://" + path));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.substring("file://".length())));
    }
}
