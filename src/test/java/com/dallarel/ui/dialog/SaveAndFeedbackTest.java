/*
 * Drives MainActivity under Robolectric through saving a picture, the saved-picture screen and the
 * rating prompt. launch builds the activity with the intro marked as shown and dismisses the photo
 * chooser. It also keeps four remote config values, which restoreConfig writes back after each
 * test because tests change them on the config object. The helpers add a red sticker, press Save
 * and fetch the PhotoSavedDialog, advance the clock two seconds to find a "feedback" fragment, and
 * search the FirebaseAnalytics log for events. The saving test checks where the file lands, the
 * content URI, that only the watermark strip differs from the screen, the Open and Share intents
 * and the Pro offer.
 */
package com.dallarel.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.StickersCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import app.ui.ProFeature;
import app.ui.RemoteConfig;
import app.util.AppHelper;
import b.g.a.a.e_2;

/**
 * Saving the picture, the saved-picture screen and its watermark offers, and the rating prompt
 * that follows saves, as an unpaid user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndFeedbackTest {

    private MainActivity activity;
    private RemoteConfig config;
    /**
     * Values read by launch before any test changes them; restoreConfig writes them back.
     */
    private long rateCountThreshold;
    private boolean feedbackStars;
    private boolean inAppReview;
    private boolean watermarkWait;

    private MainActivity launch() {
        // Committed before the activity is built, so its setup already sees the intro as shown.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, 0)
                .edit().putBoolean("intro_shown", true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the tasks that setup posted before the photo chooser is dismissed, then runs those
        // that the dismissal posts.
        ShadowLooper.idleMainLooper();
        activity.dismissPhotoChooserDialog();
        ShadowLooper.idleMainLooper();
        config = activity.getConfig();
        rateCountThreshold = config.rateCountThreshold;
        feedbackStars = config.feedbackStarsEnabled;
        inAppReview = config.inAppReviewEnabled;
        watermarkWait = config.watermarkWaitEnabled;
        return activity;
    }

    // Each test has its own folders, but FileProvider keeps the roots it read first in a static cache.
    @Before
    public void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void restoreConfig() {
        // Null when launch did not reach getConfig, for instance because the activity failed to
        // start; then nothing was changed.
        if (config != null) {
            config.rateCountThreshold = rateCountThreshold;
            config.feedbackStarsEnabled = feedbackStars;
            config.inAppReviewEnabled = inAppReview;
            config.watermarkWaitEnabled = watermarkWait;
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(MainActivity.PREFERENCES, 0);
    }

    private void addRedSticker() {
        // A fully red 60×60 bitmap, so the first test can expect Color.RED at the centre of the
        // saved picture.
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        activity.addStickerLayer(new e_2(new BitmapDrawable(activity.getResources(), red)), "red", StickersCategory.MY_STICKERS);
        ShadowLooper.idleMainLooper();
    }

    private PhotoSavedDialog save() {
        activity.findViewById(R.id.main_save).performClick();
        ShadowLooper.idleMainLooper();
        // Null if pressing Save showed no saved screen; the first test asserts that it is there.
        return (PhotoSavedDialog) activity.getSupportFragmentManager().findFragmentByTag(PhotoSavedDialog.TAG);
    }

    private Fragment feedbackAfterTwoSeconds() {
        // Moves the main looper's clock two seconds ahead and runs every task due by then, so a
        // rating prompt posted with a delay of up to two seconds is shown; returns null if there
        // is none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity.getSupportFragmentManager().findFragmentByTag("feedback");
    }

    private boolean logged(String event) {
        // The trailing space after the name makes the match exact: "user_rate" does not match the
        // message of "user_rate_in_app_fail".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event " + event + " "));
    }

    @Test
    public void savedPictureIsTheCanvasWithWatermarkAndTheScreenSendsIt() throws Exception {
        launch();
        // Granted before saving, so the save can write to external storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addRedSticker();
        PhotoSavedDialog dialog = save();
        assertNotNull(dialog);

        // The file is in Pictures/DallaRel, scanned for the gallery; the screen holds a content URI
        // of the app's provider that opens it.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        // The one scanned path is the saved file.
        File file = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/DallaRel"), file.getParentFile());
        Uri uri = Uri.parse(dialog.path);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dallarel.fileprovider", uri.getAuthority());
        byte[] bytes;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
        }
        // The provider URI resolves to exactly the bytes of the scanned file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), bytes);
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(saved.sameAs(dialog.layersSavedBitmap));
        // The canvas as it is on screen: the saved picture differs from it only in the watermark
        // line at the bottom.
        View canvasView = (View) activity.getStickerView().getParent();
        // A bitmap the size of the canvas view, drawn as it is on screen, to compare pixel by
        // pixel.
        Bitmap screen = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(screen));
        assertEquals(screen.getWidth(), saved.getWidth());
        assertEquals(screen.getHeight(), saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        int differing = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                if (saved.getPixel(x, y) != screen.getPixel(x, y)) {
                    // Any differing pixel must lie in the bottom 32 dp: if dpToPx gives 32 px for
                    // an 800-pixel-tall picture, only rows 769 to 799 may differ.
                    assertTrue(y > saved.getHeight() - AppHelper.dpToPx(activity, 32));
                    differing++;
                }
            }
        }
        // Requiring more than 20 differing pixels shows that a watermark was drawn, rather than
        // the two pictures simply being equal.
        assertTrue(differing > 20);

        View screenView = dialog.getView();
        screenView.findViewById(R.id.save_photo_dialog_open_gallery_layout).performClick();
        // getNextStartedActivity removes each intent as it returns it, so every check reads the
        // intent that the click just before it started.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(uri, open.getData());
        assertEquals("image/*", open.getType());
        screenView.findViewById(R.id.save_photo_dialog_share_layout).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", share.getType());

        screenView.findViewById(R.id.confirmation_dialog_watermark_remove_button_layout).performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Runs only the pending fragment transaction, without idling the looper, for the reason
        // given below.
        fragments.executePendingTransactions();
        Pro pro = (Pro) fragments.findFragmentByTag("pro");
        // The Pro screen opened from the saved screen is told that it came from the SAVE feature.
        assertEquals(ProFeature.SAVE, pro.getOutgoing());
        // Closed before the looper runs again: its button pulses without end, and the close button
        // also stops its price polling, which would hold up later tasks.
        pro.getDialog().findViewById(R.id.pro_close).performClick();
        fragments.executePendingTransactions();
    }

    // As the framework recreates it, the saved screen has no picture: Open and Share send nothing.
    @Test
    public void recreatedSavedScreenSendsNothing() {
        launch();
        new PhotoSavedDialog().show(activity);
        ShadowLooper.idleMainLooper();
        View screen = activity.getSupportFragmentManager().findFragmentByTag(PhotoSavedDialog.TAG).getView();
        screen.findViewById(R.id.save_photo_dialog_open_gallery_layout).performClick();
        screen.findViewById(R.id.save_photo_dialog_share_layout).performClick();
        // Null means neither click started any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backLeadsToTheWatermarkWaitOnlyWhenConfigured() {
        launch();
        addRedSticker();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Only the release of the back key is sent to the dialog.
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        config.watermarkWaitEnabled = false;
        save().getDialog().dispatchKeyEvent(backUp);
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag(PhotoSavedDialog.TAG));
        // With the wait off, back closes the saved screen and no ProRewardedDialog appears.
        assertTrue(fragments.getFragments().stream().noneMatch(f -> f instanceof ProRewardedDialog));

        config.watermarkWaitEnabled = true;
        save().getDialog().dispatchKeyEvent(backUp);
        ShadowLooper.idleMainLooper();
        // Found by its type rather than by a tag.
        ProRewardedDialog wait = (ProRewardedDialog) fragments.getFragments().stream()
                .filter(f -> f instanceof ProRewardedDialog).findFirst().orElse(null);
        assertNotNull(wait);
        // Closing the wait screen leads back to the editor, not to the saved screen again.
        wait.getView().findViewById(R.id.pro_rewarded_close).performClick();
        ShadowLooper.idleMainLooper();
        // An empty list means neither the wait screen nor the saved screen remains.
        assertTrue(fragments.getFragments().isEmpty());
    }

    @Test
    public void ratingIsAskedEveryThresholdthTimeUntilTheUserRated() {
        launch();
        addRedSticker();
        // With the threshold at 3 and the count starting at 1, the first save below does not ask,
        // while the second asks and leaves the count at 0.
        config.rateCountThreshold = 3;
        config.feedbackStarsEnabled = true;
        prefs().edit().putInt(Feedback.FEEDBACK_COUNT_KEY, 1).commit();

        save();
        assertNull(feedbackAfterTwoSeconds());
        activity.dismissPhotoSavedDialog();
        save();
        assertTrue(feedbackAfterTwoSeconds() instanceof FeedbackStars);
        assertEquals(0, prefs().getInt(Feedback.FEEDBACK_COUNT_KEY, -1));
        ((Feedback) activity.getSupportFragmentManager().findFragmentByTag("feedback")).dismissAllowingStateLoss();
        // Closed between saves, so the next save shows a fresh saved screen.
        activity.dismissPhotoSavedDialog();

        // The count starts again after asking: the next two occasions pass, the third asks.
        assertFalse(activity.shouldShowFeedback());
        assertFalse(activity.shouldShowFeedback());
        assertTrue(activity.shouldShowFeedback());
        // Once rated, never again.
        prefs().edit().putInt(Feedback.FEEDBACK_COUNT_KEY, 2).putBoolean(Feedback.FEEDBACK_ALREADY_RATED_KEY, true).commit();
        assertFalse(activity.shouldShowFeedback());
    }

    private Feedback showFeedback(boolean stars) {
        // The stars flag chooses between the FeedbackStars dialog and the other Feedback dialog,
        // as the assertion below checks.
        config.feedbackStarsEnabled = stars;
        activity.showFeedbackDialog();
        ShadowLooper.idleMainLooper();
        Feedback feedback = (Feedback) activity.getSupportFragmentManager().findFragmentByTag("feedback");
        assertEquals(stars, feedback instanceof FeedbackStars);
        return feedback;
    }

    private void assertStorePageOpened() {
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened through the market scheme with the app's package id.
        assertEquals("market://details?id=com.dallarel", store.getDataString());
    }

    @Test
    public void highRatingGoesToTheStorePageAndIsRemembered() {
        launch();
        // In-app review is off, so a high rating goes straight to the store page.
        config.inAppReviewEnabled = false;
        showFeedback(true).getDialog().findViewById(R.id.high_stars).performClick();
        ShadowLooper.idleMainLooper();
        assertStorePageOpened();
        assertTrue(prefs().getBoolean(Feedback.FEEDBACK_ALREADY_RATED_KEY, false));
        // The rating prompt closes after the choice.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("feedback"));
        assertTrue(logged("user_rate"));
    }

    @Test
    public void failedInAppReviewFallsBackToTheStorePage() {
        launch();
        // With in-app review on, the test expects the review to fail here; the store page opens
        // instead and the failure is logged as user_rate_in_app_fail.
        config.inAppReviewEnabled = true;
        // Four of five is the lowest high rating.
        showFeedback(false).getDialog().findViewById(R.id.rate_good).performClick();
        ShadowLooper.idleMainLooper();
        assertStorePageOpened();
        assertTrue(logged("user_rate_in_app_fail"));
        assertTrue(prefs().getBoolean(Feedback.FEEDBACK_ALREADY_RATED_KEY, false));
    }

    /**
     * A depth-first search that returns the first EditText in child order, or null if there is
     * none; a view that is not a ViewGroup ends the loop at once.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void lowRatingOpensTheReviewDialog() {
        launch();
        // Three of five is the highest low rating.
        showFeedback(false).getDialog().findViewById(R.id.rate_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("feedback"));
        // The low rating opens an AlertDialog, which is the latest dialog shown rather than a
        // "feedback" fragment.
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        findEditText(review.getWindow().getDecorView()).setText("more cats");
        // The positive button sends the typed text, which is logged as user_review.
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("user_review"));
    }
}
