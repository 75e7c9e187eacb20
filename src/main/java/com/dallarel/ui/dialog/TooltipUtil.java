/*
 * Builds and shows Balloon tooltips in one shared style, and shows a given tooltip at most once
 * per preference key. The four show methods set the same builder properties in the same order.
 * They differ only in arrow orientation, a few numeric values, whether the value in g_3 is fixed
 * at 0.5F or passed in, and which Balloon method receives the anchor. persistedTooltip wraps any
 * display in a TooltipCallback and uses a boolean preference as the marker that it was shown.
 */
package com.dallarel.ui.dialog;

import androidx.lifecycle.LifecycleOwner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import app.main.AdManager;

import com.dallarel.R;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import androidx.core.content.ContextCompat;

public class TooltipUtil {
    /**
     * All four show methods assign this value to builder field D.
     */
    public static final long TOOLTIP_DURATION = 20000L;

    /**
     * Uses ArrowOrientation.RIGHT, a fixed 0.5F in g_3, 75 in b() and 13.0F in o, where the other
     * three use 14.5F. The anchor goes to balloon.c.
     */
    public static void showLeftTooltipLong(Context context, View anchor, String tooltipString, LifecycleOwner lifecycleOwner) {
        Balloon.Builder builder = new Balloon.Builder(context);
        builder.a(10);
        builder.a(ArrowOrientation.RIGHT);
        builder.e = true;
        builder.b_4 = 0.4F;
        builder.b(75);
        builder.A = true;
        builder.D = TOOLTIP_DURATION;
        builder.o = 13.0F;
        builder.a(Typeface.SANS_SERIF);
        builder.g_3 = 0.5F;
        builder.a(4.0F);
        builder.x = 0.9F;
        builder.m = tooltipString;
        builder.n = ContextCompat.getColor(context, R.color.colorPrimary);
        builder.j = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        builder.a(BalloonAnimation.FADE);
        builder.E = lifecycleOwner;
        // A new Balloon is built on every call, and nothing is kept between calls.
        Balloon balloon = builder.a();

        balloon.c(anchor);
    }

    /**
     * The caller's arrowLocation goes to g_3. Orientation is BOTTOM, b() gets 85, and the anchor
     * goes to balloon.d.
     */
    public static void showTopTooltipLong(Context context, View anchor, String tooltipString, LifecycleOwner lifecycleOwner, float arrowLocation) {
        Balloon.Builder builder = new Balloon.Builder(context);
        builder.a(10);
        builder.a(ArrowOrientation.BOTTOM);
        builder.e = true;
        builder.b_4 = 0.4F;
        builder.b(85);
        builder.A = true;
        builder.D = TOOLTIP_DURATION;
        builder.o = 14.5F;
        builder.a(Typeface.SANS_SERIF);
        builder.g_3 = arrowLocation;
        builder.a(4.0F);
        builder.x = 0.9F;
        builder.m = tooltipString;
        builder.n = ContextCompat.getColor(context, R.color.colorPrimary);
        builder.j = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        builder.a(BalloonAnimation.FADE);
        builder.E = lifecycleOwner;
        Balloon balloon = builder.a();
        balloon.d(anchor);
    }

    /**
     * Same as the top variant except for ArrowOrientation.TOP, 0.8F in b_4 instead of 0.4F, and
     * the anchor going to balloon.b.
     */
    public static void showBottomTooltipLong(Context context, View anchor, String tooltipString, LifecycleOwner lifecycleOwner, float arrowLocation) {
        Balloon.Builder builder = new Balloon.Builder(context);
        builder.a(10);
        builder.a(ArrowOrientation.TOP);
        builder.e = true;
        builder.b_4 = 0.8F;
        builder.b(85);
        builder.A = true;
        builder.D = TOOLTIP_DURATION;
        builder.o = 14.5F;
        builder.a(Typeface.SANS_SERIF);
        builder.g_3 = arrowLocation;
        builder.a(4.0F);
        builder.x = 0.9F;
        builder.m = tooltipString;
        builder.n = ContextCompat.getColor(context, R.color.colorPrimary);
        builder.j = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        builder.a(BalloonAnimation.FADE);
        builder.E = lifecycleOwner;
        Balloon balloon = builder.a();
        balloon.b(anchor);
    }

    /**
     * Shares the left variant's 0.4F, 75 and fixed 0.5F, but uses ArrowOrientation.TOP and 14.5F
     * in o, and passes the anchor to balloon.a.
     */
    public static void showCenterTooltipLong(Context context, View anchor, String tooltip, LifecycleOwner lifecycleOwner) {
        Balloon.Builder builder = new Balloon.Builder(context);
        builder.a(10);
        builder.a(ArrowOrientation.TOP);
        builder.e = true;
        builder.b_4 = 0.4F;
        builder.b(75);
        builder.A = true;
        builder.D = TOOLTIP_DURATION;
        builder.o = 14.5F;
        builder.a(Typeface.SANS_SERIF);
        builder.g_3 = 0.5F;
        builder.a(4.0F);
        builder.x = 0.9F;
        builder.m = tooltip;
        builder.n = ContextCompat.getColor(context, R.color.colorPrimary);
        builder.j = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        builder.a(BalloonAnimation.FADE);
        builder.E = lifecycleOwner;
        Balloon balloon = builder.a();
        balloon.a(anchor);
    }

    // Shows the tooltip only once per preference key and logs that it was shown
    public static void persistedTooltip(SharedPreferences preferences, String key, TooltipCallback tooltipCallback, Context context) {
        // A missing key reads as false, so each key's tooltip shows on its first call. For
        // example, key "tip_a" is shown, set true and logged as "tip_a_show", and later calls with
        // "tip_a" do nothing.
        if (!preferences.getBoolean(key, false)) {
            tooltipCallback.show();
            // Written only after show() returns, so if show throws, the flag stays false and the
            // tooltip is tried again on the next call. apply updates the in-memory value at once
            // and writes to disk in the background.
            preferences.edit().putBoolean(key, true).apply();
            // Logged with an empty Bundle, so the event carries only its name.
            AdManager.getInstance(context).analytics.logEvent(key + "_show", new Bundle());
        }
    }

    /**
     * Lets callers supply the actual display, such as a call to one of the show methods above,
     * while persistedTooltip handles the once-only check.
     */
    public interface TooltipCallback {
        void show();
    }
}
