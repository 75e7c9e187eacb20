package app.gallery;

import com.dallarel.model.StickersCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stickers shipped with the app: assets/stickers/<category>/1.png ... N.png for every category
 * but MY_STICKERS, whose stickers are the user's own files.
 */
public class StickerUrlCatalog {
    public static final int STICKERS_PER_CATEGORY = 4;

    public static String getFolderUri(StickersCategory category) {
        return "assets://stickers/" + category.name().toLowerCase(Locale.US) + "/";
    }

    /**
     * MY_STICKERS gets an empty list.
     */
    public List<String> getStickerUrls(StickersCategory category) {
        final List<String> urls = new ArrayList<>(STICKERS_PER_CATEGORY);
        if (category != StickersCategory.MY_STICKERS) {
            for (int i = 1; i <= STICKERS_PER_CATEGORY; i++) {
                urls.add(getFolderUri(category) + i + ".png");
            }
        }
        return urls;
    }
}
