package app.gallery;

import com.dallarel.model.Collection;
import com.dallarel.model.StickersCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker collections shipped with the app, one per category in enum order. MY_STICKERS is
 * not a shipped collection.
 */
public class CollectionCatalog {

    public List<Collection> getCollections() {
        final List<Collection> collections = new ArrayList<>(StickersCategory.values().length);
        for (StickersCategory category : StickersCategory.values()) {
            if (category != StickersCategory.MY_STICKERS) {
                collections.add(new Collection(category, StickerUrlCatalog.getFolderUri(category) + "cover.png"));
            }
        }
        return collections;
    }
}
