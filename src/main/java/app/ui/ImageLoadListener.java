package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dallarel.R;

/**
 * Shows ic_no_picture when loading fails, animates imageView while loading, and hides it
 * otherwise.
 */
public class ImageLoadListener extends b.c.a.b.p.b_2 {

    public Animation animation;
    public ImageView imageView;

    public ImageLoadListener(Animation animation, ImageView imageView) {
        this.animation = animation;
        this.imageView = imageView;
    }

    @Override
    public void a(String str, View view, b.c.a.b.k.b_2 faultCause) {
        // Stops the loading animation before swapping in the placeholder; otherwise the
        // placeholder would inherit the running animation.
        hideView(this.imageView);
        this.imageView.setImageResource(R.drawable.ic_no_picture);
        this.imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void b(String str, View view) {
        this.imageView.startAnimation(this.animation);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        hideView(this.imageView);
    }


    @Override
    public void a(String str, View view) {
        hideView(this.imageView);
    }

    /**
     * Both calls are needed: clearAnimation stops view animations and cancel stops the property
     * animator.
     */
    public static void hideView(final View view) {
        view.clearAnimation();
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }
}
