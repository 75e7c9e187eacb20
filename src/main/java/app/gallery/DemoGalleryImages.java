/*
 * Builds the demo image list for the gallery: one bundled drawable first, then three photos.
 * Segmentation mode uses the object set; any other mode uses the background set. For either set,
 * cached files under the app files directory are returned when all three exist, and the remote
 * URLs otherwise.
 */
package app.gallery;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.GalleryMode;

import app.stickers.task.DemoPhotoDownloadTask;
import app.util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DemoGalleryImages {

    public List<String> getImages(MainActivity activity) {

        final List<String> images = new ArrayList<>(3);

        // A null activity selects the background set.
        if (activity != null && GalleryMode.SEGMENTATION.equals(activity.getGalleryMode())) {
            images.add("drawable://" + R.drawable.object_1);

            // Если файлы загружены на устройство - возвращаем пути до них
            final List<String> cachedUris = resolveCachedUris(activity, getDemoUrls());
            // Cached files are used only as a complete set: with two of three downloaded, all
            // three URLs are returned instead, so the list never mixes local and remote entries.
            if (cachedUris.size() == 3) {
                images.addAll(cachedUris);
            } else {
                images.addAll(getDemoUrls());
            }
        } else {
            images.add("drawable://" + R.drawable.background_1);

            // Если файлы загружены на устройство - возвращаем пути до них
            final List<String> cachedUris = resolveCachedUris(activity, getBackgroundUrls());
            if (cachedUris.size() == 3) {
                images.addAll(cachedUris);
            } else {
                images.addAll(getBackgroundUrls());
            }
        }

        return images;
    }

    public final List<String> resolveCachedUris(MainActivity activity, List<String> urls) {
        final List<String> cachedUris = new ArrayList<>(3);

        // Missing files are skipped, so the result is shorter than urls rather than holding
        // placeholders; callers compare its size to 3.
        for (String sourceUrl : urls) {
            File photoFile = DemoPhotoDownloadTask.getDemoPhotoFile(AppHelper.getAppFilesDir(activity), sourceUrl);

            if (photoFile.exists()) {
                cachedUris.add("file://" + photoFile.getPath());
            }
        }

        return cachedUris;
    }

    /**
     * @return Список ссылок на загружаемые демо фото объектов
     */
    public static List<String> getDemoUrls() {

        final List<String> urls = new ArrayList<>(3);
        // The order here sets the display order after the bundled drawable.
        urls.add(MainActivity.getDemoPhotosUrl() + "/images/demo/object_2.jpg");
        urls.add(MainActivity.getDemoPhotosUrl() + "/images/demo/object_3.jpg");
        urls.add(MainActivity.getDemoPhotosUrl() + "/images/demo/object_4.jpg");
        return urls;
    }

    /**
     * @return Список ссылок на загружаемые демо фото фонов
     */
    public static List<String> getBackgroundUrls() {

        final List<String> urls = new ArrayList<>(3);
        urls.add(MainActivity.getDemoPhotosUrl() + "/images/demo/background_2.jpg");
        urls.add(MainActivity.getDemoPhotosUrl() + "/images/demo/background_3.jpg");
        urls.add(MainActivity.getDemoPhotosUrl() + "/images/demo/background_4.jpg");
        return urls;
    }
}
