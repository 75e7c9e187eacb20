/*
 * Drives MainActivity through a first launch under Robolectric and checks the dialogs a new unpaid
 * user meets, finding each by its tag in the support or the framework fragment manager. Before
 * every test freshAdManager clears the AdManager singleton. Then launch builds the activity from a
 * launcher intent and idles the main looper, so posted dialog work has run before anything is
 * asserted. The helpers showing, proOverShowing and frameworkDialog return false or null, not an
 * exception, when a fragment or its dialog is absent. Shared preferences written by a first launch
 * are still there for a second launch in the same test, which introShowsOnlyOnTheFirstStart relies
 * on.
 */
package com.dallarel.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.dallarel.MainActivity;
import com.dallarel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

import app.main.AdManager;
import app.stickers.task.MainScreenActions;

/**
 * Job: first start. The intro tour, the storage permission explainers, the personalised-ads notice
 * and the exit confirmation, as a new (unpaid) user meets them; the billing stand-in lists its
 * subscriptions and nobody is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Set by launch; a second launch replaces it with a new activity and leaves the earlier one as
     * it was.
     */
    private MainActivity activity;

    @Before
    public void freshAdManager() throws Exception {
        // AdManager is a process-wide singleton; each test starts as a new process would.
        Field instance = AdManager.class.getDeclaredField("instance");
        // The field is reached by reflection and made accessible, so the reset works even though
        // AdManager offers no setter.
        instance.setAccessible(true);
        // Passing null as the target works only because the field is static; clearing it keeps
        // state such as proDialogShown, set in backOnTheChooserConfirmsTheExit, from being carried
        // into later tests.
        instance.set(null, null);
    }

    /**
     * setup() takes the activity through create, start and resume, as a real start from the
     * launcher would.
     */
    private void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
    }

    /**
     * Runs every task already due on the main looper without moving the clock, so dialogs shown
     * through posted work are attached before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The offers' buttons pulse for ever: from here on frames run only as the clock moves.
    private static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Ten steps of 16 ms move the clock 160 ms in total and run whatever falls due in each step.
     * The endless pulse therefore gets a bounded number of frames while the offers' show and close
     * work completes.
     */
    private static void frames() {
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private boolean proOverShowing() {
        return showing((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pro_over"));
    }

    /**
     * False when the fragment is missing, when its dialog has not been created, or when the dialog
     * exists but has been dismissed.
     */
    private static boolean showing(DialogFragment fragment) {
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Uses the platform android.app fragment manager, not the support one, because the permission
     * dialogs live there. Pending transactions are executed first, so a dialog shown a moment ago
     * can already be found by its tag.
     */
    private Dialog frameworkDialog(String tag) {
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment fragment = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void introToursFivePagesToTheSubscriptionOffer() {
        launch();
        Intro intro = (Intro) activity.getSupportFragmentManager().findFragmentByTag("intro");
        assertTrue(showing(intro));
        Dialog dialog = intro.getDialog();
        ViewPager pages = dialog.findViewById(R.id.intro_pages);
        assertEquals(5, pages.getAdapter().getCount());
        TextView title = pages.getChildAt(0).findViewById(R.id.intro_page_text);
        assertEquals(activity.getString(R.string.intro_welcome), title.getText().toString());

        // Only pages 0 to 3 have dots. For example, after the second Next the current item is 2,
        // dot 2 is white and dot 1 is gray.
        int[] dots = {R.id.intro_page_0, R.id.intro_page_1, R.id.intro_page_2, R.id.intro_page_3};
        for (int page = 1; page < 4; page++) {
            dialog.findViewById(R.id.intro_next).performClick();
            idle();
            assertEquals(page, pages.getCurrentItem());
            assertEquals(R.drawable.intro_circle_white, drawableOf(dialog.findViewById(dots[page])));
            assertEquals(R.drawable.intro_circle_gray, drawableOf(dialog.findViewById(dots[page - 1])));
        }
        // The photo chooser stays closed for as long as the tour is running.
        assertFalse(activity.isPhotoChooserShowing());

        // The purchase page offers the subscription that billing listed.
        dialog.findViewById(R.id.intro_next).performClick();
        idle();
        assertTrue(showing(intro));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.subscribe_intro).getVisibility());
        assertEquals("Subscribe for $3.99 per month",
                ((TextView) dialog.findViewById(R.id.full_subscribe_price)).getText().toString());
        assertFalse(activity.isPhotoChooserShowing());
        // Read with a default of false, so the assertion fails if the flag was never written by
        // the time the offer page opens.
        assertTrue(activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(Intro.INTRO_DIALOG_SHOWN, false));
    }

    // Page 3's before/after demo: Rollback shows the original, Apply the filtered picture again,
    // and the toggle (pro-over on) opens the follow-up offer, whose close closes the intro into the
    // chooser.
    @Test
    public void filtersDemoSwapsThePictureAndItsToggleOffersProThenTheChooser() {
        launch();
        Intro intro = (Intro) activity.getSupportFragmentManager().findFragmentByTag("intro");
        ViewPager pages = intro.getDialog().findViewById(R.id.intro_pages);
        // Two Next clicks move from item 0 to item 2, the filters page; a single idle afterwards
        // settles both page changes.
        intro.getDialog().findViewById(R.id.intro_next).performClick();
        intro.getDialog().findViewById(R.id.intro_next).performClick();
        idle();
        // ViewPager keeps neighbouring pages as children in no guaranteed order, so the filters
        // page is found by its title, not by child index. If no title matches, page stays null and
        // the lookup below throws.
        View page = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView text = pages.getChildAt(i).findViewById(R.id.intro_page_text);
            if (activity.getString(R.string.intro_filters).contentEquals(text.getText())) {
                page = pages.getChildAt(i);
            }
        }
        ImageView image = page.findViewById(R.id.intro_page_image);
        View original = page.findViewById(R.id.intro_filters_original);
        View filtered = page.findViewById(R.id.intro_filters_filtered);
        // The demo opens on the filtered result, with the filtered label shown.
        assertEquals(R.drawable.intro_filters_result, drawableOf(image));
        assertEquals(View.VISIBLE, filtered.getVisibility());

        page.findViewById(R.id.intro_filters_rollback).performClick();
        assertEquals(R.drawable.intro_filters, drawableOf(image));
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals(View.INVISIBLE, filtered.getVisibility());

        page.findViewById(R.id.intro_filters_apply).performClick();
        assertEquals(R.drawable.intro_filters_result, drawableOf(image));
        assertEquals(View.INVISIBLE, original.getVisibility());
        assertEquals(View.VISIBLE, filtered.getVisibility());

        pauseFrames();
        page.findViewById(R.id.intro_filters_toggle).performClick();
        frames();
        assertTrue(proOverShowing());
        assertTrue(showing(intro));
        DialogFragment proOver = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pro_over");
        proOver.getDialog().findViewById(R.id.pro_close).performClick();
        frames();
        assertFalse(proOverShowing());
        assertFalse(showing(intro));
        assertTrue(activity.isPhotoChooserShowing());
        assertTrue(activity.getPhotoChooserDialog().isDisableBack());
    }

    // Back moves on through the pages; on the offer it is blocked (the config's proBackDisabled).
    @Test
    public void backMovesThroughTheIntroAndIsBlockedOnTheOffer() {
        // Each back press advances one page instead of closing the intro, so four presses from
        // item 0 reach item 4, the offer page.
        launch();
        Intro intro = (Intro) activity.getSupportFragmentManager().findFragmentByTag("intro");
        Dialog dialog = intro.getDialog();
        ViewPager pages = dialog.findViewById(R.id.intro_pages);
        for (int page = 0; page < 4; page++) {
            dialog.onBackPressed();
            idle();
        }
        assertEquals(4, pages.getCurrentItem());
        assertTrue(showing(intro));
        // On the last page Next is hidden and the subscribe button takes its place.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.intro_next).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.subscribe_intro).getVisibility());

        // A fifth back neither leaves the offer page nor closes the intro, and it does not open
        // the follow-up offer either.
        dialog.onBackPressed();
        idle();
        assertTrue(showing(intro));
        assertEquals(4, pages.getCurrentItem());
        assertFalse(proOverShowing());
    }

    @Test
    public void introShowsOnlyOnTheFirstStart() {
        launch();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("intro"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("personalization_ads"));

        // The second launch in the same test still sees the preferences written by the first one,
        // so neither the intro nor the ads notice is added. The chooser opens directly, and the
        // storage explainer is shown with it.
        launch();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("intro"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("personalization_ads"));
        assertTrue(activity.isPhotoChooserShowing());
        assertNotNull(frameworkDialog("storage_permission"));
    }

    // The explainer's OK asks the system with request code 1; a permanent denial (no rationale to
    // show) offers the settings screen, a plain denial does not.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storagePermissionIsAskedAndPermanentDenialOffersTheSettings() {
        // Dismissing the intro and idling brings up the storage explainer, just as a later start
        // would.
        launch();
        activity.dismissIntroDialog();
        idle();
        Dialog request = frameworkDialog("storage_permission");
        assertTrue(request.isShowing());
        // The explainer's width is recorded now, because it is compared with the settings dialog
        // further down.
        int requestWidth = request.getWindow().getDecorView().getWidth();
        request.findViewById(R.id.permission_ok).performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A rationale still to show marks a plain denial, so no settings dialog must follow.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1, permissions, denied);
        assertNull(frameworkDialog("storage_permission_settings"));

        // Denied with no rationale left to show is taken as a permanent denial, and the settings
        // offer appears.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(1, permissions, denied);
        Dialog settings = frameworkDialog("storage_permission_settings");
        assertTrue(settings.isShowing());
        // Idling lets the newly shown settings dialog finish its pending work before its width is
        // read.
        idle();
        // The explainer's box is as wide as the settings one, not cut to its OK button.
        assertEquals(settings.getWindow().getDecorView().getWidth(), requestWidth);
        settings.findViewById(R.id.permission_settings).performClick();
        idle();
        assertFalse(settings.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The settings intent carries a package: URI for this app, so the system opens this app's
        // own details page.
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
    }

    @Test
    public void personalizationAdsNoticeLinksThePolicyAndOffersSettings() {
        launch();
        PersonalizationAds notice = (PersonalizationAds) activity.getSupportFragmentManager().findFragmentByTag("personalization_ads");
        assertTrue(showing(notice));
        TextView text = notice.getDialog().findViewById(R.id.personalization_ads_text);
        String link = activity.getString(R.string.app_settings_personalization_ads_link);
        // The notice text is the message, one space, and then the link text.
        assertEquals(activity.getString(R.string.personalization_ads_text) + " " + link, text.getText().toString());
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly one ClickableSpan is expected, and it must cover only the link part, not the
        // message before it.
        assertEquals(1, spans.length);
        assertEquals(link, spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        spans[0].onClick(text);
        // Clicking the span starts a view of the ADMOB_PRIVACY address.
        assertEquals(PersonalizationAds.ADMOB_PRIVACY, shadowOf(activity).getNextStartedActivity().getDataString());

        // The settings button both dismisses the notice and opens the app details screen.
        notice.getDialog().findViewById(R.id.personalization_ads_settings).performClick();
        idle();
        assertFalse(showing(notice));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    // Back on the chooser (back disabled) asks to confirm the exit, with the purchase promo for an
    // unpaid user and none once paid; Cancel closes the dialog, Exit finishes the activity.
    @Test
    public void backOnTheChooserConfirmsTheExit() {
        launch();
        activity.dismissIntroDialog();
        idle();
        // The chooser has back disabled, so its back press routes to the exit confirmation instead
        // of closing it.
        Dialog chooser = activity.getPhotoChooserDialog().getDialog();
        chooser.onBackPressed();
        idle();
        ConfirmExit confirm = (ConfirmExit) activity.getSupportFragmentManager().findFragmentByTag("confirm_exit");
        assertEquals(ConfirmExit.PROMO_TYPE.PURCHASE, confirm.promoType);
        FrameLayout promo = confirm.getDialog().findViewById(R.id.native_ad_container);
        // For PURCHASE the ad container holds the subscribe promo view.
        assertNotNull(promo.findViewById(R.id.subscribe_over_start));
        confirm.getDialog().findViewById(R.id.exit_cancel).performClick();
        idle();
        assertFalse(showing(confirm));
        assertTrue(chooser.isShowing());
        assertFalse(activity.isFinishing());

        // Setting proDialogShown on the shared AdManager is enough to make the next confirmation
        // use PROMO_TYPE.NONE. The reset in freshAdManager keeps this from reaching other tests.
        AdManager.getInstance(activity).proDialogShown = true;
        chooser.onBackPressed();
        idle();
        // Looked up again after the second back press, so the checks run against the fragment
        // currently held under the tag.
        confirm = (ConfirmExit) activity.getSupportFragmentManager().findFragmentByTag("confirm_exit");
        assertEquals(ConfirmExit.PROMO_TYPE.NONE, confirm.promoType);
        assertNull(confirm.getDialog().findViewById(R.id.subscribe_over_start));
        confirm.getDialog().findViewById(R.id.exit).performClick();
        idle();
        // Exit finishes the activity while the test holds it, so isFinishing reports true.
        assertTrue(activity.isFinishing());
    }

    // The ad listener: an ad opening shows the loading dialog, an ad closing closes the overlays.
    @Test
    public void adEventsShowLoadingAndCloseTheOverlays() {
        launch();
        activity.dismissIntroDialog();
        idle();
        // Built on the live activity, so its calls act on the same fragment manager that the
        // assertions read.
        MainScreenActions actions = new MainScreenActions(activity);
        actions.e();
        idle();
        assertTrue(showing((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loading")));
        assertTrue(activity.isPhotoChooserShowing());

        actions.a();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
        assertFalse(activity.isPhotoChooserShowing());
    }
}
