/*
 * Sets up a StickerView with a delete icon and a zoom icon and registers an event adapter. The
 * delete handler receives stickerDeleteCallback and the adapter receives stickerActionListener.
 */
package app.ui;

import com.dallarel.R;
import com.xiaopo.flying.sticker.StickerView;

import java.util.Arrays;

public class StickerController {
    public StickerView stickerView;

    public StickerController(StickerView stickerView, StickerDeleteCallback stickerDeleteCallback,
                             StickerActionListener stickerActionListener) {
        this.stickerView = stickerView;

        // The size is 18 dp in pixels: densityDpi divided by 160 gives the scale, so 480 dpi gives
        // 3.0 and 54 px.
        b.g.a.a.a_2 deleteIcon = new b.g.a.a.a_2("delete", androidx.core.content.ContextCompat.getDrawable(this.stickerView.getContext(),
                R.drawable.sticker_ic_close_white_18dp), 18.0f * (this.stickerView.getContext().getResources()
                .getDisplayMetrics().densityDpi / 160.0f), 0);

        deleteIcon.r = new StickerDeleteHandler(this, stickerDeleteCallback);

        b.g.a.a.a_2 zoomIcon = new b.g.a.a.a_2("zoom", androidx.core.content.ContextCompat.getDrawable(this.stickerView.getContext(),
                R.drawable.sticker_ic_scale_white_18dp), 18.0f * (this.stickerView.getContext().getResources()
                .getDisplayMetrics().densityDpi / 160.0f), 3);

        zoomIcon.r = new b.g.a.a.j_2();

        // The handlers are set on both icons before the list is passed to the view.
        this.stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon));
        this.stickerView.b(false);
        this.stickerView.a(true);
        this.stickerView.a(new StickerEventAdapter(this, stickerActionListener));
    }

    /**
     * An empty type. StickerDeleteHandler casts the callback to
     * MainActivity.StickerDeleteListener, so only that implementation works.
     */
    public interface StickerDeleteCallback {

    }

    public interface StickerActionListener {

    }
}
