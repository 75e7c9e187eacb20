// Stand-in for the Balloon tooltip library (Balloon and its Builder, under the shortened member names
// the code uses): a PopupWindow that shows the builder's text on a rounded background at its anchor
// and dismisses itself after the auto-dismiss duration. The arrow is not drawn.
package com.skydoves.balloon;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

public class Balloon {
    private final Builder builder;
    private final PopupWindow popup;
    private final int width;
    private final int height;

    Balloon(Builder builder) {
        this.builder = builder;
        DisplayMetrics metrics = builder.context.getResources().getDisplayMetrics();
        TextView text = new TextView(builder.context);
        text.setText(builder.m);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.o);
        text.setTextColor(builder.n);
        text.setTypeface(builder.typeface);
        text.setGravity(Gravity.CENTER);
        text.setAlpha(builder.x);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.j);
        background.setCornerRadius(builder.cornerRadius * metrics.density);
        text.setBackground(background);
        width = (int) (metrics.widthPixels * builder.b_4);
        height = Math.round(builder.height * metrics.density);
        popup = new PopupWindow(text, width, height);
        if (builder.animation == BalloonAnimation.FADE) {
            popup.setAnimationStyle(android.R.style.Animation_Toast);
        }
        if (builder.A) {
            text.setOnClickListener(v -> popup.dismiss());
        }
    }

    // show: centred on the anchor
    public void a(View anchor) {
        anchor.post(() -> show(anchor, (anchor.getWidth() - width) / 2, -(anchor.getHeight() + height) / 2));
    }

    // showAlignBottom
    public void b(View anchor) {
        anchor.post(() -> show(anchor, (anchor.getWidth() - width) / 2, 0));
    }

    // showAlignLeft
    public void c(View anchor) {
        anchor.post(() -> show(anchor, -width, -(anchor.getHeight() + height) / 2));
    }

    // showAlignTop
    public void d(View anchor) {
        anchor.post(() -> show(anchor, (anchor.getWidth() - width) / 2, -(anchor.getHeight() + height)));
    }

    private void show(View anchor, int xOff, int yOff) {
        popup.showAsDropDown(anchor, xOff, yOff);
        if (builder.D > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(popup::dismiss, builder.D);
        }
    }

    public static class Builder {
        // arrowVisible
        public boolean e;
        // width as a ratio of the screen width
        public float b_4;
        // dismiss when the balloon is clicked
        public boolean A;
        // autoDismissDuration in milliseconds
        public long D;
        // textSize in sp
        public float o;
        // arrowPosition
        public float g_3;
        // alpha
        public float x;
        // text
        public CharSequence m;
        // textColor
        public int n;
        // backgroundColor
        public int j;
        // lifecycleOwner
        public LifecycleOwner E;

        final Context context;
        int arrowSize;
        ArrowOrientation arrowOrientation;
        int height;
        Typeface typeface;
        float cornerRadius;
        BalloonAnimation animation;

        public Builder(Context context) {
            this.context = context;
        }

        // arrowSize in dp
        public void a(int size) {
            this.arrowSize = size;
        }

        public void a(ArrowOrientation orientation) {
            this.arrowOrientation = orientation;
        }

        // height in dp
        public void b(int height) {
            this.height = height;
        }

        public void a(Typeface typeface) {
            this.typeface = typeface;
        }

        // cornerRadius in dp
        public void a(float radius) {
            this.cornerRadius = radius;
        }

        public void a(BalloonAnimation animation) {
            this.animation = animation;
        }

        // build
        public Balloon a() {
            return new Balloon(this);
        }
    }
}
