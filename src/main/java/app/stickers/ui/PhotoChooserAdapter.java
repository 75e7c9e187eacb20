/*
 * Lists photo paths in a RecyclerView grid, one image per cell inflated from
 * photo_chooser_gallery. Paths are appended through addPhotos. Each bind loads its path through
 * the shared ImageLoader at a 512 by 512 target, and a tap hands that path to a
 * StickerPickClickListener built with this adapter. The activity is held only through a weak
 * reference, so the adapter does not keep it alive.
 */
package app.stickers.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;

import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<String> photoPaths;
    public WeakReference<MainActivity> activityRef;

    public PhotoChooserAdapter(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Appends the given paths, creating the backing list on first use. A null argument therefore
     * still leaves an empty list, and getItemCount returns 0. It does not notify the RecyclerView
     * itself.
     */
    public void addPhotos(List<String> photoPaths) {
        if (this.photoPaths == null) {
            this.photoPaths = new ArrayList<>(photoPaths != null ? photoPaths.size() : 0);
        }
        if (photoPaths != null) {
            this.photoPaths.addAll(photoPaths);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoChooserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_chooser_gallery, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoChooserViewHolder viewHolder = (PhotoChooserViewHolder) holder;
        String photoPath = this.photoPaths.get(position);
        // The holder may be reused from another position, so its old bitmap is released before the
        // new path is loaded into it.
        AppHelper.recycleImageBitmap(viewHolder.photo);
        ImageLoader.getInstance().displayImage(photoPath, new ImageViewAware(viewHolder.photo), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), null, null);
        // A fresh listener is set on every bind, so a recycled view never keeps the path of the
        // item it showed before.
        viewHolder.photo.setOnClickListener(new StickerPickClickListener(this, photoPath));
        viewHolder.photo.setVisibility(View.VISIBLE);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        List<String> list = this.photoPaths;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public class PhotoChooserViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;

        public PhotoChooserViewHolder(View itemView) {
            super(itemView);
            this.photo = itemView.findViewById(R.id.gallery_photo);
        }
    }
}
