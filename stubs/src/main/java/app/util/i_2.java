// Stand-in for Universal Image Loader's LoadAndDisplayImageTask under the shortened name the code
// uses: the state a copy listener checks to cancel a load. UIL's own task class is not public.
package app.util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class i_2 implements b.c.a.c.b_2 {
    // syncLoading
    public boolean p;
    private final ImageAware imageAware;
    private final String memoryCacheKey;

    public i_2(ImageAware imageAware, String memoryCacheKey, boolean syncLoading) {
        this.imageAware = imageAware;
        this.memoryCacheKey = memoryCacheKey;
        this.p = syncLoading;
    }

    // isTaskInterrupted
    public boolean d() {
        return Thread.currentThread().isInterrupted();
    }

    // isTaskNotActual: the view is gone or now shows another image
    public boolean e() {
        return imageAware.isCollected()
                || !memoryCacheKey.equals(ImageLoader.getInstance().getLoadingUriForView(imageAware));
    }
}
