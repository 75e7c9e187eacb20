// Stand-in for Universal Image Loader's SimpleImageLoadingListener under the shortened name the code
// extends: UIL's callbacks hand on to the shortened ones that app.ui.ImageLoadListener overrides.
package b.c.a.b.p;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class b_2 extends SimpleImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        b(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        a(imageUri, view, new b.c.a.b.k.b_2(failReason));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        a(imageUri, view);
    }

    // loading started
    public void b(String imageUri, View view) {
    }

    // loading failed
    public void a(String imageUri, View view, b.c.a.b.k.b_2 failReason) {
    }

    // loading complete
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    // loading cancelled
    public void a(String imageUri, View view) {
    }
}
