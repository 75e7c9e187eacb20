// Stand-in for Universal Image Loader's LoadAndDisplayImageTask, which UIL keeps package-private:
// the state a copy listener checks to cancel a load.
package app.util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.IoUtils;

public class LoadAndDisplayImageTask implements IoUtils.CopyListener {
    public boolean syncLoading;
    private final ImageAware imageAware;
    private final String memoryCacheKey;

    public LoadAndDisplayImageTask(ImageAware imageAware, String memoryCacheKey, boolean syncLoading) {
        this.imageAware = imageAware;
        this.memoryCacheKey = memoryCacheKey;
        this.syncLoading = syncLoading;
    }

    // the copy goes on while the load is still wanted
    @Override
    public boolean onBytesCopied(int current, int total) {
        return syncLoading || !(isTaskInterrupted() || isTaskNotActual());
    }

    public boolean isTaskInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    // the view is gone or now shows another image
    public boolean isTaskNotActual() {
        return imageAware.isCollected()
                || !memoryCacheKey.equals(ImageLoader.getInstance().getLoadingUriForView(imageAware));
    }
}
