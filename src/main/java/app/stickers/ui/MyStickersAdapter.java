/*
 * Shows the user's saved sticker images as thumbnails, each loaded from its path by the image
 * loader. Tapping one goes to ImportStickerClickListener, which adds that image as a new sticker
 * layer. paths starts null and must be assigned from outside, and until then the list shows no
 * items.
 */
package app.stickers.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import app.ui.ImageLoadListener;

import com.dallarel.MainActivity;
import com.dallarel.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyStickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public WeakReference<MainActivity> activityRef;
    /**
     * Each path is the image loader URI for its thumbnail and also the path BitmapLoadTask reads
     * on import.
     */
    public List<String> paths;

    public class MyStickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView imageLoading;

        public MyStickerViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.sticker_image);
            this.imageLoading = view.findViewById(R.id.sticker_image_loading);
        }
    }

    public MyStickersAdapter(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getItemCount() {
        return this.paths == null ? 0 : this.paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyStickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_sticker_column, parent, false));
    }

    public final MainActivity getActivity() {
        return this.activityRef.get();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyStickerViewHolder holder = (MyStickerViewHolder) viewHolder;
        String path = this.paths.get(position);
        // Called on the reused view before a new load is queued into it.
        AppHelper.recycleImageBitmap(holder.image);
        Animation loadRotateAnimation = this.activityRef.get().loadRotateAnimation();
        // Decoded to a 512x512 target size. The trailing null is the progress listener, which is
        // not used.
        ImageLoader.getInstance().displayImage(path, new ImageViewAware(holder.image), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), new ImageLoadListener(loadRotateAnimation, holder.imageLoading), null);
        holder.image.setOnClickListener(new ImportStickerClickListener(this, path));
        // Set VISIBLE on every bind, and no code here hides it.
        holder.image.setVisibility(View.VISIBLE);
    }
}
