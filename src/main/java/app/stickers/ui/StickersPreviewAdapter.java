/*
 * Shows a category's stickers as RecyclerView rows of up to three previews each and decides, slot
 * by slot, whether a sticker is usable or Pro-locked. onBindViewHolder loads each preview with
 * ImageLoader, numbers its slot across the whole list and passes that number to isSlotAllowed. A
 * true result shows a Pro badge and makes a tap open the Pro dialog. Otherwise the slot gets a
 * StickerPreviewClickListener that loads the sticker as a layer. Unused slots of a short row are
 * hidden.
 */
package app.stickers.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.main.AdManager;
import app.ui.ImageLoadListener;
import app.ui.ProFeature;
import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.StickersCategory;
import com.dallarel.model.StickersPreviewRow;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickersPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One entry per list item; getItemCount returns its size, and that size times three is the
     * slot total used for locking.
     */
    public List<StickersPreviewRow> rows;
    public final StickersCategory category;

    /**
     * Weak, so the adapter does not keep the activity in memory.
     */
    public WeakReference<MainActivity> activityRef;

    public StickersPreviewAdapter(List<StickersPreviewRow> rows, StickersCategory category, MainActivity activity) {
        this.rows = rows;
        this.category = category;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns the activity's isPercentThresholdReached for this slot and total; onBindViewHolder
     * locks the slot when this is true, so the threshold itself is decided by the activity.
     */
    public final boolean isSlotAllowed(int loadedSlots, int totalSlots) {
        return getActivity().isPercentThresholdReached(loadedSlots, totalSlots);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickersRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stickers_preview_collection_row, parent, false));
    }

    public final MainActivity getActivity() {
        return activityRef.get();
    }

    /**
     * A tap on a locked preview opens the Pro dialog for the STICKERS feature and logs
     * locked_sticker_click; the sticker is not loaded.
     */
    public final void setLockedClick(ImageView stickerPhoto1) {
        stickerPhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().showProDialog(ProFeature.STICKERS);
                AdManager.getInstance(getActivity()).analytics.logEvent("locked_sticker_click", new Bundle());
            }
        });
    }

    /**
     * A new listener is set on each bind, so because views are reused, a tap always carries the
     * sticker of the row now shown.
     */
    public final void setStickerClick(ImageView stickerPhoto, String sticker) {
        stickerPhoto.setOnClickListener(new StickerPreviewClickListener(this, sticker));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickersRowViewHolder vh = (StickersRowViewHolder) holder;
        StickersPreviewRow row = rows.get(position);
        // One animation instance is shared by the row's loading indicators.
        Animation rotate = getActivity().loadRotateAnimation();
        // each row holds up to three stickers; slots are numbered from 1 across all rows
        int current = 0;
        // Only the first three stickers have a case; any further sticker in a row goes through the
        // loop without being shown.
        for (String sticker : row.getStickers()) {
            current++;
            switch (current) {
                case 1:
                    AppHelper.recycleImageBitmap(vh.stickerPhoto1);
                    ImageLoader.getInstance().displayImage(sticker, vh.stickerPhoto1,
                            MainActivity.createImageLoaderOptions(true), new ImageLoadListener(rotate, vh.stickerLoading1));
                    vh.stickerPhoto1.setVisibility(View.VISIBLE);
                    vh.container1.setVisibility(View.VISIBLE);
                    // Slots are numbered from 1 across rows: row 0 gives 1 and row 2 gives 1 + 2*3
                    // = 7; the position == 0 branch gives the same value the general formula
                    // would.
                    final int loadedSlots1 = position == 0 ? 1 : 1 + position * 3;
                    // With 5 rows the total is 15, counted as if every row were full even when the
                    // last row holds fewer stickers.
                    final int totalSlots1 = rows.size() * 3;
                    if (isSlotAllowed(loadedSlots1, totalSlots1)) {
                        vh.stickerPro1.setVisibility(View.VISIBLE);
                        setLockedClick(vh.stickerPhoto1);
                    } else {
                        setStickerClick(vh.stickerPhoto1, sticker);
                    }
                    break;
                case 2:
                    AppHelper.recycleImageBitmap(vh.stickerPhoto2);
                    ImageLoader.getInstance().displayImage(sticker, vh.stickerPhoto2,
                            MainActivity.createImageLoaderOptions(true), new ImageLoadListener(rotate, vh.stickerLoading2));
                    vh.stickerPhoto2.setVisibility(View.VISIBLE);
                    vh.container2.setVisibility(View.VISIBLE);
                    // The second slot of row 2 is 2 + 6 = 8.
                    final int loadedSlots2 = position == 0 ? 2 : 2 + position * 3;
                    final int totalSlots2 = rows.size() * 3;
                    if (isSlotAllowed(loadedSlots2, totalSlots2)) {
                        vh.stickerPro2.setVisibility(View.VISIBLE);
                        setLockedClick(vh.stickerPhoto2);
                    } else {
                        setStickerClick(vh.stickerPhoto2, sticker);
                    }
                    break;
                case 3:
                    AppHelper.recycleImageBitmap(vh.stickerPhoto3);
                    ImageLoader.getInstance().displayImage(sticker, vh.stickerPhoto3,
                            MainActivity.createImageLoaderOptions(true), new ImageLoadListener(rotate, vh.stickerLoading3));
                    vh.stickerPhoto3.setVisibility(View.VISIBLE);
                    vh.container3.setVisibility(View.VISIBLE);
                    // The third slot of row n is 3n + 3, so row 2 gives 9, which is also the row's
                    // highest number.
                    final int loadedSlots3 = position == 0 ? 3 : 3 + position * 3;
                    final int totalSlots3 = rows.size() * 3;
                    if (isSlotAllowed(loadedSlots3, totalSlots3)) {
                        vh.stickerPro3.setVisibility(View.VISIBLE);
                        setLockedClick(vh.stickerPhoto3);
                    } else {
                        setStickerClick(vh.stickerPhoto3, sticker);
                    }
                    break;
            }
        }

        // A two-sticker row hides every view of slot three, including its loading and Pro views,
        // because a reused holder may still show them from a fuller row.
        if (row.size() == 2) {
            vh.stickerPhoto3.setVisibility(View.GONE);
            vh.stickerLoading3.setVisibility(View.GONE);
            vh.container3.setVisibility(View.GONE);
            vh.stickerPro3.setVisibility(View.GONE);
        }
        // A one-sticker row hides slots two and three in the same way; a full row needs no hiding
        // because the loop made each photo and container visible.
        if (row.size() == 1) {
            vh.container3.setVisibility(View.GONE);
            vh.stickerPhoto3.setVisibility(View.GONE);
            vh.stickerPhoto2.setVisibility(View.GONE);
            vh.container2.setVisibility(View.GONE);
            vh.stickerLoading3.setVisibility(View.GONE);
            vh.stickerLoading2.setVisibility(View.GONE);
            vh.stickerPro3.setVisibility(View.GONE);
            vh.stickerPro2.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Holds four views for each of the three slots: the card container, the preview image, the
     * loading indicator and the Pro badge, numbered 1 to 3 by slot.
     */
    public class StickersRowViewHolder extends RecyclerView.ViewHolder {

        public CardView container1;
        public CardView container2;
        public CardView container3;

        public ImageView stickerPhoto1;
        public ImageView stickerPhoto2;
        public ImageView stickerPhoto3;

        public ImageView stickerLoading1;
        public ImageView stickerLoading2;
        public ImageView stickerLoading3;

        public ImageView stickerPro1;
        public ImageView stickerPro2;
        public ImageView stickerPro3;

        /**
         * Finds all twelve views once per holder, so binding does not search the layout again.
         */
        public StickersRowViewHolder(View itemView) {
            super(itemView);
            container1 = itemView.findViewById(R.id.container_1);
            container2 = itemView.findViewById(R.id.container_2);
            container3 = itemView.findViewById(R.id.container_3);

            stickerPhoto1 = itemView.findViewById(R.id.sticker_photo_1);
            stickerPhoto2 = itemView.findViewById(R.id.sticker_photo_2);
            stickerPhoto3 = itemView.findViewById(R.id.sticker_photo_3);

            stickerLoading1 = itemView.findViewById(R.id.sticker_photo_loading_1);
            stickerLoading2 = itemView.findViewById(R.id.sticker_photo_loading_2);
            stickerLoading3 = itemView.findViewById(R.id.sticker_photo_loading_3);

            stickerPro1 = itemView.findViewById(R.id.sticker_photo_pro_1);
            stickerPro2 = itemView.findViewById(R.id.sticker_photo_pro_2);
            stickerPro3 = itemView.findViewById(R.id.sticker_photo_pro_3);
        }

    }

}
