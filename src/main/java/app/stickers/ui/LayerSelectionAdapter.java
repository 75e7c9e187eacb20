/*
 * Lists the current sticker layers for selection and reordering. names and categories are parallel
 * lists indexed by layer position. A row tap goes to LayerRowClickListener, and the end of a drag
 * goes through LayerDragCallback to moveStickerToRow. That method moves the sticker in the sticker
 * view and moves both list entries to match. selectedPosition marks the highlighted row and stays
 * -1 until one is chosen.
 */
package app.stickers.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import b.g.a.a.h_2;
import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.ui.ImageLoadListener;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.StickersCategory;

import java.lang.ref.WeakReference;
import java.util.List;

public class LayerSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LayerDragCallback.LayerSelectionListener {
    public WeakReference<MainActivity> activityRef;
    /**
     * Parallel to names, so entry i is the category of the sticker named at i. The constructor
     * does not set it, so it must be assigned before rows are tapped or moved.
     */
    public List<StickersCategory> categories;
    public int selectedPosition = -1;
    public List<String> names;

    public class LayerSelectionViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView imageLoading;

        public LayerSelectionViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.sticker_image);
            this.imageLoading = view.findViewById(R.id.sticker_image_loading);
        }
    }

    public LayerSelectionAdapter(List<String> names, MainActivity activity) {
        this.names = names;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getItemCount() {
        return this.names.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayerSelectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layer_row, parent, false));
    }

    public final MainActivity getActivity() {
        return this.activityRef.get();
    }

    /**
     * Returns the live list, so a caller's edits change what the adapter shows.
     */
    public List<String> getStickerNames() {
        return this.names;
    }

    public void notifyRangeChanged() {
        notifyItemRangeChanged(0, this.names.size());
    }

    /**
     * Maps the row to a target stack index and moves the current sticker there. Row 0 becomes
     * size-1, row size-1 becomes 0, and other rows stay as they are. With five names, row 0 goes
     * to 4, row 4 to 0 and row 2 to 2. With one name, row 0 stays at 0.
     */
    public void moveStickerToRow(LayerSelectionViewHolder holder) {
        this.selectedPosition = holder.getAdapterPosition();
        h_2 currentSticker = getActivity().getStickerView().getCurrentSticker();
        int position = holder.getAdapterPosition();
        // Set when row 0 was remapped, so the next step does not send the remapped index back to
        // 0.
        boolean movedFromFirst;
        // The first and the last row map to the opposite end of the sticker stack
        if (position == 0) {
            position = this.names.size() - 1;
            movedFromFirst = true;
        } else {
            movedFromFirst = false;
        }
        int target = position == this.names.size() - 1 && !movedFromFirst ? 0 : position;
        // The current sticker's index as the activity reports it. A negative value leaves the
        // lists unchanged and the selection at the row's position.
        int from = getActivity().indexOfSticker(currentSticker);
        getActivity().getStickerView().moveSticker(currentSticker, target);
        // The row moves with its sticker, so names and categories stay in stack order.
        if (from >= 0) {
            // Removing and then inserting moves the entry. With names [a,b,c], from 0 and target
            // 2, the remove gives [b,c] and the insert gives [b,c,a].
            this.names.add(target, this.names.remove(from));
            this.categories.add(target, this.categories.remove(from));
            this.selectedPosition = target;
            notifyRangeChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LayerSelectionViewHolder holder = (LayerSelectionViewHolder) viewHolder;
        String stickerName = this.names.get(position);
        AppHelper.recycleImageBitmap(holder.image);
        Animation loadRotateAnimation = getActivity().loadRotateAnimation();
        ImageLoader.getInstance().displayImage(stickerName, holder.image, MainActivity.createImageLoaderOptions(false), new ImageLoadListener(loadRotateAnimation, holder.imageLoading));
        // Each bind creates a listener with the current position, so after notifyRangeChanged the
        // taps match the reordered lists.
        holder.image.setOnClickListener(new LayerRowClickListener(this, position));
        if (position == this.selectedPosition) {
            AppHelper.highlightCard(true, holder.image);
        } else {
            AppHelper.highlightCard(false, holder.image);
        }
    }
}
