// Stand-in for the sticker library's BitmapStickerIcon (shortened name b.g.a.a.a_2): an icon drawn
// at one corner of the selected sticker; touching it runs its event r.
package b.g.a.a;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class a_2 {
    public final String tag;
    public final Drawable drawable;
    /** Width and height in pixels. */
    public final float size;
    /** The corner of the sticker: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. */
    public final int gravity;
    /** Runs when the icon is touched. */
    public i_2 r;

    public a_2(String tag, Drawable drawable, float size, int gravity) {
        this.tag = tag;
        this.drawable = drawable;
        this.size = size;
        this.gravity = gravity;
    }

    /**
     * Draws the icon centred on (x, y).
     */
    public void draw(Canvas canvas, float x, float y) {
        int half = Math.round(this.size / 2f);
        this.drawable.setBounds(Math.round(x) - half, Math.round(y) - half, Math.round(x) + half, Math.round(y) + half);
        this.drawable.draw(canvas);
    }
}
