/*
 * Drives a separate indicator view through an image load. It animates while loading, disappears on
 * completion or cancel, and becomes a visible no-picture icon on failure. The view passed in by
 * the loader is not touched.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dallarel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoadListener extends SimpleImageLoadingListener {

    public Animation animation;
    public ImageView imageView;

    public ImageLoadListener(Animation animation, ImageView imageView) {
        this.animation = animation;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Clearing the animation first stops the loading animation before the same view is reused
        // to show the error icon.
        hideView(this.imageView);
        this.imageView.setImageResource(R.drawable.ic_no_picture);
        this.imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        this.imageView.startAnimation(this.animation);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        hideView(this.imageView);
    }


    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        hideView(this.imageView);
    }

    /**
     * Stops both a started Animation and any property animator, then removes the view from layout.
     */
    public static void hideView(final View view) {
        view.clearAnimation();
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }
}
