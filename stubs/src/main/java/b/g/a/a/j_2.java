// Stand-in for the sticker library's ZoomIconEvent (shortened name b.g.a.a.j_2): dragging the icon
// scales and rotates the selected sticker about its centre, following the finger.
package b.g.a.a;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Scales and rotates the current sticker about its centre: finger down records the matrix, centre,
 * distance and angle, and each move rebuilds the matrix from that start.
 */
public class j_2 implements i_2 {
    private final Matrix startMatrix = new Matrix();
    private float[] center;
    private float startDistance;
    private float startAngle;

    @Override
    public void a(StickerView stickerView, MotionEvent event) {
        h_2 sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        this.startMatrix.set(sticker.getMatrix());
        this.center = sticker.getMappedCenter();
        this.startDistance = distance(event);
        this.startAngle = angle(event);
    }

    @Override
    public void b(StickerView stickerView, MotionEvent event) {
        h_2 sticker = stickerView.getCurrentSticker();
        if (sticker == null || this.center == null) {
            return;
        }
        float scale = distance(event) / this.startDistance;
        Matrix matrix = sticker.getMatrix();
        matrix.set(this.startMatrix);
        matrix.postScale(scale, scale, this.center[0], this.center[1]);
        matrix.postRotate(angle(event) - this.startAngle, this.center[0], this.center[1]);
        stickerView.invalidate();
    }

    @Override
    public void c(StickerView stickerView, MotionEvent event) {
        h_2 sticker = stickerView.getCurrentSticker();
        if (sticker != null && stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().e(sticker);
        }
        this.center = null;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - this.center[0], event.getY() - this.center[1]);
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - this.center[1], event.getX() - this.center[0]));
    }
}
