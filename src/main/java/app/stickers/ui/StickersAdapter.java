/*
 * Shows the stickers of one category in a RecyclerView, tracks the selected one and decides per
 * cell whether a tap adds the sticker or opens the pro dialog. setCategory loads URLs for a
 * category and hands them to setStickers. Each bind loads its URL through the shared ImageLoader,
 * highlights the selected cell and attaches a StickerClickListener or a
 * LockedStickerClickListener. selectedPosition is shared with StickerClickListener, which moves it
 * when a sticker loads.
 */
package app.stickers.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.StickersCategory;

import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.ui.ImageLoadListener;
import app.gallery.PhotoGalleryLoader;
import app.gallery.StickerUrlCatalog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index of the highlighted sticker, or -1 when none; written by selectSticker and by
     * StickerClickListener after a successful load.
     */
    public int selectedPosition = -1;
    public List<String> stickers;
    public StickersCategory category;
    /**
     * Weak so the adapter does not keep the activity alive; getActivity returns whatever the
     * reference still holds.
     */
    public WeakReference<MainActivity> activityRef;

    public StickersAdapter(List<String> stickers, StickersCategory category, MainActivity activity) {
        this.stickers = stickers;
        this.category = category;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        List<String> list = this.stickers;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_column, parent, false));
    }

    public final MainActivity getActivity() {
        return this.activityRef.get();
    }

    /**
     * Rebinds positions 0 to size minus one without changing the list; with a null list nothing is
     * notified.
     */
    public void notifyRangeChanged() {
        List<String> list = this.stickers;
        if (list != null) {
            notifyItemRangeChanged(0, list.size());
        }
    }

    /**
     * My Stickers is reloaded on every call, even when it is already the current category. Other
     * categories load from StickerUrlCatalog only when they differ from the current one. With
     * storage permission, the stickers folder is queried for image URIs; otherwise the Stickers
     * folder under the app files directory is listed.
     */
    public void setCategory(StickersCategory category) {
        if (StickersCategory.MY_STICKERS.equals(category)) {
            PhotoGalleryLoader loader = new PhotoGalleryLoader();
            List<String> stickerUrls = new ArrayList<>();
            if (AppHelper.hasStoragePermission(getActivity())) {
                stickerUrls = loader.queryImageUris(getActivity(), AppHelper.getStickersFolder());
            } else {
                File dir = new File(AppHelper.getAppFilesDir(getActivity()), "Stickers");
                stickerUrls = loader.listFileUris(dir);
            }
            // setStickers drops an empty result, so with no saved stickers the old list and
            // category stay, while the activity is still told the new category.
            setStickers(stickerUrls, category);
            getActivity().setStickersCategory(category);
        } else if (!this.category.equals(category)) {
            List<String> stickerUrls = new StickerUrlCatalog().getStickerUrls(category);
            setStickers(stickerUrls, category);
            getActivity().setStickersCategory(category);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        String stickerUrl = this.stickers.get(position);
        AppHelper.recycleImageBitmap(viewHolder.stickerImage);
        Animation rotateAnimation = getActivity().loadRotateAnimation();
        ImageLoader.getInstance().displayImage(stickerUrl, viewHolder.stickerImage, MainActivity.createImageLoaderOptions(true), new ImageLoadListener(rotateAnimation, viewHolder.loadingImage));
        // The highlight is set on every bind because a recycled holder may still show another
        // cell's highlight.
        if (position == this.selectedPosition) {
            AppHelper.highlightCard(true, viewHolder.stickerImage);
        } else {
            AppHelper.highlightCard(false, viewHolder.stickerImage);
        }
        // A cell is locked when the activity's threshold check on its position and the list size
        // says so; My Stickers cells are never locked. Locked cells show the pro badge and open
        // the pro dialog on tap.
        if (getActivity().isPercentThresholdReached(position, this.stickers.size()) && !StickersCategory.MY_STICKERS.equals(this.category)) {
            viewHolder.proImage.setVisibility(View.VISIBLE);
            viewHolder.stickerImage.setOnClickListener(new LockedStickerClickListener(this));
            return;
        }
        // The badge is cleared explicitly because the holder may come from a locked cell.
        viewHolder.proImage.setVisibility(View.GONE);
        viewHolder.stickerImage.setOnClickListener(new StickerClickListener(this, stickerUrl, position, viewHolder.stickerImage, this.category));
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView stickerImage;
        public ImageView loadingImage;
        public ImageView proImage;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.stickerImage = itemView.findViewById(R.id.sticker_image);
            this.loadingImage = itemView.findViewById(R.id.sticker_image_loading);
            this.proImage = itemView.findViewById(R.id.sticker_image_pro);
        }
    }

    /**
     * Selects the first entry equal to urlPath. A match only sets selectedPosition and does not
     * notify, so the highlight appears on the next bind; no match clears the selection and rebinds
     * every item.
     */
    public void selectSticker(String urlPath) {
        if (this.stickers == null) {
            return;
        }
        for (int i = 0; i < this.stickers.size(); i++) {
            if (urlPath.equals(this.stickers.get(i))) {
                this.selectedPosition = i;
                return;
            }
        }
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored, leaving list and category unchanged. A different held list
     * has its contents replaced in place. The same list is only reassigned, because clearing it
     * would empty the source before addAll copies it.
     */
    public void setStickers(List<String> stickers, StickersCategory category) {
        if (stickers == null || stickers.size() == 0) {
            return;
        }
        List<String> list = this.stickers;
        if (list != null && list != stickers) {
            list.clear();
            this.stickers.addAll(stickers);
        } else {
            this.stickers = stickers;
        }
        this.category = category;
        notifyDataSetChanged();
    }
}
