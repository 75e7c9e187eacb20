/*
 * Shows image search results as rows of up to six thumbnails, one RecyclerView item per
 * PhotoSearchRow, reusing the photo_gallery_row layout and its slot ids. Each bind loads every
 * Image's thumbnailUrl into the matching slot through the shared ImageLoader. It wires a tap that
 * hands the whole Image to the activity's onSearchImageClicked, then hides the slots the row does
 * not fill. New results arrive through updateRows, which replaces the content and rebinds every
 * row.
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
import com.dallarel.model.Image;
import com.dallarel.model.PhotoSearchRow;

import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoSearchRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by the constructor or by updateRows; a null list makes getItemCount return 0.
     */
    public List<PhotoSearchRow> rows;
    /**
     * Weak so the adapter does not keep the activity alive; tap handlers skip their work once it
     * has been collected.
     */
    public WeakReference<MainActivity> activityRef;

    public PhotoSearchRowAdapter(List<PhotoSearchRow> rows, MainActivity activity) {
        this.rows = rows;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Passes the Image object rather than its URL, so the activity gets every field of the result
     * while the cell only shows its thumbnailUrl. It is reinstalled on every bind, so a recycled
     * slot never forwards the previous row's image.
     */
    public final void setImageClickListener(View photo, final Image image) {
        photo.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MainActivity mainActivity = PhotoSearchRowAdapter.this.activityRef.get();
                if (mainActivity == null) {
                    return;
                }
                PhotoSearchRowAdapter.this.activityRef.get().onSearchImageClicked(image);
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoSearchRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_row, parent, false));
    }

    /**
     * Null or empty input is ignored, so an empty result leaves the current rows on screen. When a
     * different list is held, its contents are replaced in place and the same list object is kept.
     * When the same list is passed back, clearing it first would empty the source before addAll
     * reads it, so it is only reassigned.
     */
    public void updateRows(List<PhotoSearchRow> rows) {
        if (rows == null || rows.size() == 0) {
            return;
        }
        List<PhotoSearchRow> list = this.rows;
        if (list != null && list != rows) {
            list.clear();
            this.rows.addAll(rows);
        } else {
            this.rows = rows;
        }
        // Any change in row count or content is reported as a full data set change, so every
        // visible row is rebound.
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Thumbnails fill slots in the order getImages() returns them: the first Image goes to
        // photo1, the second to photo2, up to the sixth. Further images reach the default case and
        // are not displayed. A row of four fills photo1 to photo4 and cards 2 to 4.
        PhotoSearchRowViewHolder viewHolder = (PhotoSearchRowViewHolder) holder;
        PhotoSearchRow row = this.rows.get(position);
        int index = 0;
        for (Image image : row.getImages()) {
            switch (++index) {
                case 1:
                    // The slot's old bitmap is released first because the holder may have shown a
                    // different row.
                    AppHelper.recycleImageBitmap(viewHolder.photo1);
                    // Only the thumbnail URL is loaded, decoded for a 512 by 512 target; the
                    // options flag here is true, unlike the false used by the gallery row adapter.
                    ImageLoader.getInstance()
                            .displayImage(image.thumbnailUrl, new ImageViewAware(viewHolder.photo1), MainActivity.createImageLoaderOptions(true),
                            new ImageSize(512, 512), null, null);
                    setImageClickListener(viewHolder.photo1, image);
                    viewHolder.photo1.setVisibility(View.VISIBLE);
                    continue;
                case 2:
                    AppHelper.recycleImageBitmap(viewHolder.photo2);
                    ImageLoader.getInstance()
                            .displayImage(image.thumbnailUrl, new ImageViewAware(viewHolder.photo2), MainActivity.createImageLoaderOptions(true),
                            new ImageSize(512, 512), null, null);
                    setImageClickListener(viewHolder.photo2, image);
                    viewHolder.photo2.setVisibility(View.VISIBLE);
                    // Both the image and its card are made visible again, since an earlier bind of
                    // this holder may have hidden them.
                    viewHolder.photoCard2.setVisibility(View.VISIBLE);
                    continue;
                case 3:
                    AppHelper.recycleImageBitmap(viewHolder.photo3);
                    ImageLoader.getInstance()
                            .displayImage(image.thumbnailUrl, new ImageViewAware(viewHolder.photo3), MainActivity.createImageLoaderOptions(true),
                            new ImageSize(512, 512), null, null);
                    setImageClickListener(viewHolder.photo3, image);
                    viewHolder.photo3.setVisibility(View.VISIBLE);
                    viewHolder.photoCard3.setVisibility(View.VISIBLE);
                    continue;
                case 4:
                    AppHelper.recycleImageBitmap(viewHolder.photo4);
                    ImageLoader.getInstance()
                            .displayImage(image.thumbnailUrl, new ImageViewAware(viewHolder.photo4), MainActivity.createImageLoaderOptions(true),
                            new ImageSize(512, 512), null, null);
                    setImageClickListener(viewHolder.photo4, image);
                    viewHolder.photo4.setVisibility(View.VISIBLE);
                    viewHolder.photoCard4.setVisibility(View.VISIBLE);
                    continue;
                case 5:
                    AppHelper.recycleImageBitmap(viewHolder.photo5);
                    ImageLoader.getInstance()
                            .displayImage(image.thumbnailUrl, new ImageViewAware(viewHolder.photo5), MainActivity.createImageLoaderOptions(true),
                            new ImageSize(512, 512), null, null);
                    setImageClickListener(viewHolder.photo5, image);
                    viewHolder.photo5.setVisibility(View.VISIBLE);
                    viewHolder.photoCard5.setVisibility(View.VISIBLE);
                    continue;
                case 6:
                    AppHelper.recycleImageBitmap(viewHolder.photo6);
                    ImageLoader.getInstance()
                            .displayImage(image.thumbnailUrl, new ImageViewAware(viewHolder.photo6), MainActivity.createImageLoaderOptions(true),
                            new ImageSize(512, 512), null, null);
                    setImageClickListener(viewHolder.photo6, image);
                    viewHolder.photo6.setVisibility(View.VISIBLE);
                    viewHolder.photoCard6.setVisibility(View.VISIBLE);
                    continue;
                default:
                    continue;
            }
        }
        // Hide the slots a short row leaves empty
        if (row.size() == 5) {
            // Hiding resets holders reused from fuller rows: a holder that last showed six
            // thumbnails and is now bound to a row of five would otherwise keep the old sixth
            // picture. Each branch matches one exact size, from five down to one, and hides every
            // slot past it; a row of six needs no hiding.
            viewHolder.photo6.setVisibility(View.GONE);
            // Cards become INVISIBLE rather than GONE, so each still takes its space in the row's
            // layout while its image is removed.
            viewHolder.photoCard6.setVisibility(View.INVISIBLE);
        }
        // These checks read row.size(), while the slots above were filled by counting getImages().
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
            // A one-image row hides slots 2 to 6; photo1 has no card and is never hidden here.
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

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        List<PhotoSearchRow> list = this.rows;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Uses the same slot lookup as the gallery row holder, with the ids of the shared
     * photo_gallery_row layout.
     */
    public class PhotoSearchRowViewHolder extends RecyclerView.ViewHolder {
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

        public PhotoSearchRowViewHolder(View itemView) {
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
