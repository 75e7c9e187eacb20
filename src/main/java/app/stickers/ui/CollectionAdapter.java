/*
 * Shows sticker collections in a RecyclerView, up to three cards per row, and each card has a
 * cover image, a loading spinner and the category name. Binding walks the row's collections in
 * order and fills card one, two and three. Rows of one or two collections hide the unused cards
 * with GONE. Tapping a cover or its label goes through CategoryClickListener to the activity's
 * stickers preview. The activity is held through a weak reference and is read again on each bind.
 */
package app.stickers.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import app.ui.ImageLoadListener;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.Collection;
import com.dallarel.model.CollectionRow;
import com.dallarel.model.StickersCategory;

import java.lang.ref.WeakReference;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Weak, so the adapter does not keep the activity alive. getActivity() returns null once the
     * activity is collected, and binding needs it to be alive.
     */
    public WeakReference<MainActivity> activityRef;
    /**
     * Each row holds the collections for one line of cards. A null list counts as zero items.
     */
    public List<CollectionRow> rows;

    /**
     * Holds the three card slots of one row layout. The views are looked up once here and reused
     * each time the holder is recycled.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        public CardView containerOne;
        public CardView containerThree;
        public CardView containerTwo;
        public ImageView photoLoadingOne;
        public ImageView photoLoadingThree;
        public ImageView photoLoadingTwo;
        public ImageView photoOne;
        public ImageView photoThree;
        public ImageView photoTwo;
        public TextView textOne;
        public TextView textThree;
        public TextView textTwo;

        public CollectionViewHolder(View view) {
            super(view);
            this.containerOne = view.findViewById(R.id.container_1);
            this.containerTwo = view.findViewById(R.id.container_2);
            this.containerThree = view.findViewById(R.id.container_3);
            this.photoOne = view.findViewById(R.id.collection_photo_1);
            this.photoTwo = view.findViewById(R.id.collection_photo_2);
            this.photoThree = view.findViewById(R.id.collection_photo_3);
            this.photoLoadingOne = view.findViewById(R.id.collection_photo_loading_1);
            this.photoLoadingTwo = view.findViewById(R.id.collection_photo_loading_2);
            this.photoLoadingThree = view.findViewById(R.id.collection_photo_loading_3);
            this.textOne = view.findViewById(R.id.collection_text_1);
            this.textTwo = view.findViewById(R.id.collection_text_2);
            this.textThree = view.findViewById(R.id.collection_text_3);
        }
    }

    public CollectionAdapter(List<CollectionRow> rows, MainActivity activity) {
        this.rows = rows;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getItemCount() {
        // A null row list yields 0 instead of throwing, so the list shows empty until rows are
        // set.
        return this.rows == null ? 0 : this.rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new CollectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_row, parent, false));
    }

    public final MainActivity getActivity() {
        return this.activityRef.get();
    }

    /**
     * Replaces any earlier listener on the view, so a recycled holder opens the category of the
     * row it now shows.
     */
    public final void attachCategoryClick(View view, StickersCategory category) {
        view.setOnClickListener(new CategoryClickListener(this, category));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CollectionViewHolder holder = (CollectionViewHolder) viewHolder;
        CollectionRow row = this.rows.get(position);
        // One animation instance is loaded per bind and shared by the spinners of all three slots.
        Animation loadRotateAnimation = getActivity().loadRotateAnimation();
        // Counts the collections seen so far, and rowPosition + 1 picks the slot, so the first
        // collection goes to slot one.
        int rowPosition = 0;
        for (Collection collection : row.getCollections()) {
            ImageViewAware imageAware;
            // Collections past the third fall to default and are not shown. For example, a row of
            // four fills slots 1 to 3 and skips the fourth.
            switch (rowPosition + 1) {
                case 1:
                    // Called on the reused view before a new load is queued into it.
                    AppHelper.recycleImageBitmap(holder.photoOne);
                    imageAware = new ImageViewAware(holder.photoOne);
                    // Loads the small cover decoded to a 512x512 target size. ImageLoadListener
                    // gets this slot's spinner and the shared animation. The trailing null is the
                    // progress listener, which is not used.
                    ImageLoader.getInstance().displayImage(collection.getCoverSmall(), imageAware, MainActivity.createImageLoaderOptions(true), new ImageSize(512, 512), new ImageLoadListener(loadRotateAnimation, holder.photoLoadingOne), null);
                    // The slot is set VISIBLE on every bind because a recycled holder may have had
                    // it hidden by an earlier, shorter row.
                    holder.photoOne.setVisibility(View.VISIBLE);
                    holder.containerOne.setVisibility(View.VISIBLE);
                    holder.textOne.setText(AppHelper.getStickerCategoryName(getActivity(), collection.getCategory()));
                    holder.textOne.setVisibility(View.VISIBLE);
                    attachCategoryClick(holder.photoOne, collection.getCategory());
                    attachCategoryClick(holder.textOne, collection.getCategory());
                    break;
                case 2:
                    AppHelper.recycleImageBitmap(holder.photoTwo);
                    imageAware = new ImageViewAware(holder.photoTwo);
                    ImageLoader.getInstance().displayImage(collection.getCoverSmall(), imageAware, MainActivity.createImageLoaderOptions(true), new ImageSize(512, 512), new ImageLoadListener(loadRotateAnimation, holder.photoLoadingTwo), null);
                    holder.photoTwo.setVisibility(View.VISIBLE);
                    holder.containerTwo.setVisibility(View.VISIBLE);
                    holder.textTwo.setText(AppHelper.getStickerCategoryName(getActivity(), collection.getCategory()));
                    holder.textTwo.setVisibility(View.VISIBLE);
                    attachCategoryClick(holder.photoTwo, collection.getCategory());
                    attachCategoryClick(holder.textTwo, collection.getCategory());
                    break;
                case 3:
                    AppHelper.recycleImageBitmap(holder.photoThree);
                    imageAware = new ImageViewAware(holder.photoThree);
                    ImageLoader.getInstance().displayImage(collection.getCoverSmall(), imageAware, MainActivity.createImageLoaderOptions(true), new ImageSize(512, 512), new ImageLoadListener(loadRotateAnimation, holder.photoLoadingThree), null);
                    holder.photoThree.setVisibility(View.VISIBLE);
                    holder.containerThree.setVisibility(View.VISIBLE);
                    holder.textThree.setText(AppHelper.getStickerCategoryName(getActivity(), collection.getCategory()));
                    holder.textThree.setVisibility(View.VISIBLE);
                    attachCategoryClick(holder.photoThree, collection.getCategory());
                    attachCategoryClick(holder.textThree, collection.getCategory());
                    break;
                default:
                    break;
            }
            rowPosition++;
        }
        // For a row of two, only slot three is hidden. Its spinner is hidden too because no load
        // runs for that slot. GONE lets the remaining cards take the freed space.
        if (row.size() == 2) {
            holder.photoThree.setVisibility(View.GONE);
            holder.photoLoadingThree.setVisibility(View.GONE);
            holder.textThree.setVisibility(View.GONE);
            holder.containerThree.setVisibility(View.GONE);
        }
        // For a row of one, slots two and three are both hidden, slot three in the same way as the
        // two-item case.
        if (row.size() == 1) {
            holder.photoThree.setVisibility(View.GONE);
            holder.photoLoadingThree.setVisibility(View.GONE);
            holder.textThree.setVisibility(View.GONE);
            holder.containerThree.setVisibility(View.GONE);
            holder.photoTwo.setVisibility(View.GONE);
            holder.photoLoadingTwo.setVisibility(View.GONE);
            holder.textTwo.setVisibility(View.GONE);
            holder.containerTwo.setVisibility(View.GONE);
        }
    }
}
