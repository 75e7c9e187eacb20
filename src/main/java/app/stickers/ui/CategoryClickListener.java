/*
 * Opens the stickers preview for one category when its cover or label in a collection row is
 * tapped. It first logs the category's enum name as an analytics parameter.
 * CollectionAdapter.attachCategoryClick creates one instance per view.
 */
package app.stickers.ui;

import android.os.Bundle;
import android.view.View;

import com.dallarel.model.StickersCategory;

public class CategoryClickListener implements View.OnClickListener {

    public final CollectionAdapter collectionAdapter;
    public final StickersCategory category;

    public CategoryClickListener(CollectionAdapter collectionAdapter, StickersCategory category) {
        this.collectionAdapter = collectionAdapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("category", this.category.name());
        collectionAdapter.getActivity().logEvent("user_selected_stickers_category", bundle);
        collectionAdapter.getActivity().showStickersPreview(this.category);
    }
}
