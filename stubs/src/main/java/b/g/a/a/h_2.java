// Stand-in for the sticker library's Sticker (shortened name b.g.a.a.h_2): one item on the
// StickerView canvas, drawn through its matrix (position, scale and rotation).
package b.g.a.a;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class h_2 {
    protected final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * The four corners on the canvas as x,y pairs: left-top, right-top, left-bottom, right-bottom.
     */
    public float[] getMappedCorners() {
        float w = getWidth();
        float h = getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        this.matrix.mapPoints(points);
        return points;
    }

    public float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        this.matrix.mapPoints(point);
        return point;
    }

    /**
     * True when the canvas point (x, y) lies on the sticker.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
