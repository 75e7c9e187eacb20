/*
 * Lists the sticker images of the current layers, and each row is bound with its thumbnail, a
 * loading spinner and a LayerClickListener for its position. selectedPosition marks one row as
 * highlighted. It starts at -1, so no row is highlighted until a layer is tapped. Selection
 * changes appear by rebinding rows, which runs the highlight check again.
 */
package app.stickers.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.ui.ImageLoadListener;

import com.dallarel.MainActivity;
import com.dallarel.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class LayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public WeakReference<MainActivity> activityRef;
    /**
     * Index into stickerNames of the highlighted row, where -1 means none.
     */
    public int selectedPosition = -1;
    /**
     * Each entry is the image loader URI for its row and also the name LayerClickListener loads a
     * bitmap from.
     */
    public List<String> stickerNames;

    public class LayerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView imageLoading;

        public LayerViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.sticker_image);
            this.imageLoading = view.findViewById(R.id.sticker_image_loading);
        }
    }

    public LayerAdapter(List<String> stickerNames, MainActivity activity) {
        this.stickerNames = stickerNames;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getItemCount() {
        return this.stickerNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layer_row, parent, false));
    }

    /**
     * Rebinds every row, so when selectedPosition changes both the old and the new highlight
     * update.
     */
    public void notifyRangeChanged() {
        notifyItemRangeChanged(0, this.stickerNames.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LayerViewHolder holder = (LayerViewHolder) viewHolder;
        String stickerName = this.stickerNames.get(position);
        AppHelper.recycleImageBitmap(holder.image);
        Animation loadRotateAnimation = this.activityRef.get().loadRotateAnimation();
        ImageLoader.getInstance().displayImage(stickerName, holder.image, MainActivity.createImageLoaderOptions(false), new ImageLoadListener(loadRotateAnimation, holder.imageLoading));
        // The listener captures the position at bind time, and later rebinds replace it.
        holder.image.setOnClickListener(new LayerClickListener(this, position));
        // Both branches call highlightCard, so a recycled view loses any highlight from its
        // earlier row.
        if (position == this.selectedPosition) {
            AppHelper.highlightCard(true, holder.image);
        } else {
            AppHelper.highlightCard(false, holder.image);
        }
    }
}
