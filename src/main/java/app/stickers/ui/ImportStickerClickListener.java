/*
 * Adds an image from the user's own stickers as a new sticker layer. The activity's stickers shop
 * dialog is dismissed first. BitmapLoadTask then loads the image at the stored path, and a
 * non-null bitmap is wrapped in a drawable and handed to the activity with the MY_STICKERS
 * category.
 */
package app.stickers.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.dallarel.MainActivity;
import com.dallarel.model.StickersCategory;

import app.stickers.task.BitmapLoadTask;
import b.g.a.a.e_2;
import app.util.AppHelper;

public class ImportStickerClickListener implements View.OnClickListener {

    public final MyStickersAdapter owner;
    public final String imagePath;

    public ImportStickerClickListener(MyStickersAdapter owner, String imagePath) {
        this.owner = owner;
        this.imagePath = imagePath;
    }

    @Override
    public void onClick(View v) {
        this.owner.getActivity().dismissStickersShopDialog();
        AppHelper.executeTask(new BitmapLoadTask(this.imagePath, null, this.owner.getActivity(), new BitmapLoadTask.BitmapCallback() {
            @Override
            public void onResult(Bitmap result) {
                // On a null bitmap nothing is added, and the dialog stays dismissed.
                if (result != null) {
                    // The activity is read when the task finishes, not captured at click time.
                    MainActivity activity = owner.getActivity();
                    BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), result);
                    activity.addStickerLayer(new e_2(drawable), imagePath, StickersCategory.MY_STICKERS);
                }
            }
        }));
    }
}
