/*
 * Lists the effects of an EffectPipeline as previews of one sticker or background bitmap. Each row
 * runs its effect through applyGpuFilter on a 128x128 thumbnail made once in the constructor.
 * Tapping a preview goes to FiltersOpenClickListener, which applies that effect in the activity.
 * When the app config enables it, the second row can also show a tooltip about choosing filters,
 * keyed in shared preferences.
 */
package app.stickers.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.EffectPipeline;
import app.ui.ImageLoadListener;
import app.util.AppHelper;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.ui.dialog.TooltipUtil;

import java.lang.ref.WeakReference;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public WeakReference<MainActivity> activityRef;
    public Bitmap defaultBitmap;
    public Bitmap stickerBitmap;
    public EffectPipeline effectPipeline;
    /**
     * Built once from stickerBitmap, and every row filters this smaller copy instead of the full
     * bitmap.
     */
    public Bitmap thumbnail;
    /**
     * FiltersOpenClickListener reads this when it applies an effect, and it also picks which
     * pipeline the constructor builds.
     */
    public StickerType type = StickerType.STICKER;

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView imageLoading;

        public StickerViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.sticker_image);
            this.imageLoading = view.findViewById(R.id.sticker_image_loading);
        }
    }

    public StickerAdapter(Bitmap bitmap, MainActivity activity, StickerType type) {
        this.activityRef = new WeakReference<>(activity);
        this.stickerBitmap = bitmap;
        this.thumbnail = AppHelper.scaleBitmap(this.stickerBitmap, 128, 128);
        this.type = type;
        // The boolean picks the sticker or the background pipeline, and the row count follows that
        // pipeline's effect list.
        this.effectPipeline = new EffectPipeline(type == StickerType.STICKER);
    }

    @Override
    public int getItemCount() {
        return this.effectPipeline.effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_column, parent, false));
    }

    public final MainActivity getActivity() {
        return this.activityRef.get();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final StickerViewHolder holder = (StickerViewHolder) viewHolder;
        Animation loadRotateAnimation = getActivity().loadRotateAnimation();
        // applyGpuFilter below returns its result synchronously, so the loading view is hidden again
        // within the same bind.
        holder.imageLoading.startAnimation(loadRotateAnimation);
        // With no thumbnail, the image is not set on this bind.
        if (this.thumbnail != null) {
            holder.image.setImageBitmap(AppHelper.applyGpuFilter(this.effectPipeline.effects.get(position), this.activityRef.get(), this.thumbnail));
        }
        ImageLoadListener.hideView(holder.imageLoading);
        holder.image.setOnClickListener(new FiltersOpenClickListener(this, position));
        // Only the second preview can carry the tooltip, which is anchored on its image view.
        if (position == 1 && getActivity().getAppConfig().tooltipFiltersEnabled) {
            TooltipUtil.persistedTooltip(getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE), "filters_choose_tooltip", new TooltipUtil.TooltipCallback() {
                @Override
                public void show() {
                    TooltipUtil.showTopTooltipLong(StickerAdapter.this.getActivity(), holder.image, StickerAdapter.this.getActivity().getString(R.string.tooltip_filters_choose), StickerAdapter.this.getActivity(), 0.5f);
                }
            }, getActivity());
        }
    }

    /**
     * The kind of bitmap being filtered, with STICKER as the default for type.
     */
    public enum StickerType {
        STICKER,
        BACKGROUND
    }
}
