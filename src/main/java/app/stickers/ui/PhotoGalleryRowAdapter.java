/*
 * Shows gallery photos as rows of up to six slots, one RecyclerView item per PhotoGalleryRow. Each
 * bind walks the row's URLs in order and loads each into the matching slot through the shared
 * ImageLoader. It wires a tap that passes the URL to the activity's selectGalleryImage, then hides
 * the slots the row does not fill. Slot 1 is a bare ImageView, while slots 2 to 6 also have a
 * CardView, and the activity is held only through a weak reference.
 */
package app.stickers.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.PhotoGalleryRow;

import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoGalleryRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are kept by reference, not copied; a null list is treated as empty by getItemCount.
     */
    public List<PhotoGalleryRow> rows;
    /**
     * Weak so the adapter does not keep the activity alive; click handlers check it before use.
     */
    public WeakReference<MainActivity> activityRef;

    public PhotoGalleryRowAdapter(List<PhotoGalleryRow> rows, MainActivity activity) {
        this.rows = rows;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Installs a click handler that forwards url to the activity and does nothing once the
     * activity has been collected. It is called on each bind, so a recycled slot gets the URL of
     * its current row.
     */
    public final void setPhotoClickListener(View photo, final String url) {
        photo.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MainActivity mainActivity = PhotoGalleryRowAdapter.this.activityRef.get();
                if (mainActivity == null) {
                    return;
                }
                PhotoGalleryRowAdapter.this.activityRef.get().selectGalleryImage(url);
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoGalleryRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_row, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        List<PhotoGalleryRow> list = this.rows;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Slots are filled by counting through getUrls(): the first URL goes to photo1, the second
        // to photo2, and so on. Any URL past the sixth falls to the default case and is not shown.
        // For a row of three URLs, index runs 1, 2, 3 and fills photo1 to photo3 plus cards 2 and
        // 3.
        PhotoGalleryRowViewHolder viewHolder = (PhotoGalleryRowViewHolder) holder;
        PhotoGalleryRow row = this.rows.get(position);
        int index = 0;
        for (String url : row.getUrls()) {
            switch (++index) {
                case 1:
                    // The previous bitmap is released first because holders are recycled, and this
                    // slot may still show another row's photo.
                    AppHelper.recycleImageBitmap(viewHolder.photo1);
                    // Each photo is decoded for a 512 by 512 target size.
                    ImageLoader.getInstance()
                            .displayImage(url, new ImageViewAware(viewHolder.photo1), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), null,
                            null);
                    setPhotoClickListener(viewHolder.photo1, url);
                    viewHolder.photo1.setVisibility(View.VISIBLE);
                    continue;
                case 2:
                    AppHelper.recycleImageBitmap(viewHolder.photo2);
                    ImageLoader.getInstance()
                            .displayImage(url, new ImageViewAware(viewHolder.photo2), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), null,
                            null);
                    setPhotoClickListener(viewHolder.photo2, url);
                    viewHolder.photo2.setVisibility(View.VISIBLE);
                    // Slots from 2 up are shown on both the image and its card, since an earlier
                    // bind of this holder may have hidden them.
                    viewHolder.photoCard2.setVisibility(View.VISIBLE);
                    continue;
                case 3:
                    AppHelper.recycleImageBitmap(viewHolder.photo3);
                    ImageLoader.getInstance()
                            .displayImage(url, new ImageViewAware(viewHolder.photo3), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), null,
                            null);
                    setPhotoClickListener(viewHolder.photo3, url);
                    viewHolder.photo3.setVisibility(View.VISIBLE);
                    viewHolder.photoCard3.setVisibility(View.VISIBLE);
                    continue;
                case 4:
                    AppHelper.recycleImageBitmap(viewHolder.photo4);
                    ImageLoader.getInstance()
                            .displayImage(url, new ImageViewAware(viewHolder.photo4), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), null,
                            null);
                    setPhotoClickListener(viewHolder.photo4, url);
                    viewHolder.photo4.setVisibility(View.VISIBLE);
                    viewHolder.photoCard4.setVisibility(View.VISIBLE);
                    continue;
                case 5:
                    AppHelper.recycleImageBitmap(viewHolder.photo5);
                    ImageLoader.getInstance()
                            .displayImage(url, new ImageViewAware(viewHolder.photo5), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), null,
                            null);
                    setPhotoClickListener(viewHolder.photo5, url);
                    viewHolder.photo5.setVisibility(View.VISIBLE);
                    viewHolder.photoCard5.setVisibility(View.VISIBLE);
                    continue;
                case 6:
                    AppHelper.recycleImageBitmap(viewHolder.photo6);
                    ImageLoader.getInstance()
                            .displayImage(url, new ImageViewAware(viewHolder.photo6), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), null,
                            null);
                    setPhotoClickListener(viewHolder.photo6, url);
                    viewHolder.photo6.setVisibility(View.VISIBLE);
                    viewHolder.photoCard6.setVisibility(View.VISIBLE);
                    continue;
                default:
                    continue;
            }
        }
        // Hide the slots a short row leaves empty
        if (row.size() == 5) {
            // These branches reset a reused holder. For example, a holder that last showed six
            // photos and is now bound to a row of five would otherwise keep the old sixth photo.
            // Each branch matches one exact size, from five down to one, and hides every slot past
            // it; a full row of six needs none.
            viewHolder.photo6.setVisibility(View.GONE);
            // Images are removed with GONE, but cards are made INVISIBLE, so each card still takes
            // its space in the row's layout.
            viewHolder.photoCard6.setVisibility(View.INVISIBLE);
        }
        // These checks use row.size(), while the slots above were filled by counting getUrls().
        if (row.size() == 4) {
            viewHolder.photo5.setVisibility(View.GONE);
            viewHolder.photo6.setVisibility(View.GONE);
            viewHolder.photoCard5.setVisibility(View.INVISIBLE);
            viewHolder.photoCard6.setVisibility(View.INVISIBLE);
        }
        if (row.size() == 3) {
            viewHolder.photo4.setVisibility(View.GONE);
            viewHolder.photo5.setVisibility(View.GONE);
            viewHolder.photo6.setVisibility(View.GONE);
            viewHolder.photoCard4.setVisibility(View.INVISIBLE);
            viewHolder.photoCard5.setVisibility(View.INVISIBLE);
            viewHolder.photoCard6.setVisibility(View.INVISIBLE);
        }
        if (row.size() == 2) {
            viewHolder.photo3.setVisibility(View.GONE);
            viewHolder.photo4.setVisibility(View.GONE);
            viewHolder.photo5.setVisibility(View.GONE);
            viewHolder.photo6.setVisibility(View.GONE);
            viewHolder.photoCard3.setVisibility(View.INVISIBLE);
            viewHolder.photoCard4.setVisibility(View.INVISIBLE);
            viewHolder.photoCard5.setVisibility(View.INVISIBLE);
            viewHolder.photoCard6.setVisibility(View.INVISIBLE);
        }
        if (row.size() == 1) {
            // A single-photo row hides slots 2 to 6. These branches never hide photo1, which has
            // no card and is set visible whenever the row has at least one URL.
            viewHolder.photo3.setVisibility(View.GONE);
            viewHolder.photo2.setVisibility(View.GONE);
            viewHolder.photo4.setVisibility(View.GONE);
            viewHolder.photo5.setVisibility(View.GONE);
            viewHolder.photo6.setVisibility(View.GONE);
            viewHolder.photoCard2.setVisibility(View.INVISIBLE);
            viewHolder.photoCard3.setVisibility(View.INVISIBLE);
            viewHolder.photoCard4.setVisibility(View.INVISIBLE);
            viewHolder.photoCard5.setVisibility(View.INVISIBLE);
            viewHolder.photoCard6.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the six image slots and the cards for slots 2 to 6 of the photo_gallery_row layout,
     * looked up once when the holder is created.
     */
    public class PhotoGalleryRowViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;
        public ImageView photo4;
        public ImageView photo5;
        public ImageView photo6;
        public CardView photoCard2;
        public CardView photoCard3;
        public CardView photoCard4;
        public CardView photoCard5;
        public CardView photoCard6;

        public PhotoGalleryRowViewHolder(View itemView) {
            super(itemView);
            this.photo1 = itemView.findViewById(R.id.gallery_photo_1);
            this.photo2 = itemView.findViewById(R.id.gallery_photo_2);
            this.photo3 = itemView.findViewById(R.id.gallery_photo_3);
            this.photo4 = itemView.findViewById(R.id.gallery_photo_4);
            this.photo5 = itemView.findViewById(R.id.gallery_photo_5);
            this.photo6 = itemView.findViewById(R.id.gallery_photo_6);
            this.photoCard2 = itemView.findViewById(R.id.gallery_photo_c_2);
            this.photoCard3 = itemView.findViewById(R.id.gallery_photo_c_3);
            this.photoCard4 = itemView.findViewById(R.id.gallery_photo_c_4);
            this.photoCard5 = itemView.findViewById(R.id.gallery_photo_c_5);
            this.photoCard6 = itemView.findViewById(R.id.gallery_photo_c_6);
        }
    }
}
