// Stand-in for the sticker library's StickerIconEvent (shortened name b.g.a.a.i_2): what a
// StickerView icon does when it is touched.
package b.g.a.a;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public interface i_2 {
    /** The finger went down on the icon. */
    void a(StickerView stickerView, MotionEvent event);

    /** The finger moved after going down on the icon. */
    void b(StickerView stickerView, MotionEvent event);

    /** The finger went up after going down on the icon. */
    void c(StickerView stickerView, MotionEvent event);
}
