// Stand-in for the sticker library's DrawableSticker (shortened name b.g.a.a.e_2): a sticker that
// shows a Drawable at its intrinsic size, transformed by the sticker's matrix.
package b.g.a.a;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class e_2 extends h_2 {
    private Drawable drawable;

    public e_2(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(this.matrix);
        this.drawable.setBounds(0, 0, getWidth(), getHeight());
        this.drawable.draw(canvas);
        canvas.restore();
    }
}
