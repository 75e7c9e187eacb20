/*
 * Shows the pro feature cards, each an image and a caption from a ProCard, in a RecyclerView with
 * no click handling. On each bind, images are drawn from app drawables through the shared
 * ImageLoader and captions are set as text.
 */
package app.stickers.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.ProCard;

import app.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class ProCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ProCard> cards;

    /**
     * A null card list becomes an empty list, so getItemCount can read the size without a null
     * check.
     */
    public ProCardAdapter(List<ProCard> cards) {
        if (cards == null) {
            this.cards = new ArrayList<>();
        } else {
            this.cards = cards;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.cards.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_card, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProCardViewHolder viewHolder = (ProCardViewHolder) holder;
        ProCard card = this.cards.get(position);
        // The holder may be recycled from another card, so its previous bitmap is released before
        // loading.
        AppHelper.recycleImageBitmap(viewHolder.photo);
        String uri = "drawable://" + card.getImageUrl();
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(viewHolder.photo), MainActivity.createImageLoaderOptions(false), new ImageSize(512, 512), null, null);
        viewHolder.text.setText(card.getText());
    }

    public class ProCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public TextView text;

        public ProCardViewHolder(View itemView) {
            super(itemView);
            this.photo = itemView.findViewById(R.id.pro_card_image);
            this.text = itemView.findViewById(R.id.pro_card_text);
        }
    }
}
