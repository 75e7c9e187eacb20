// Stand-in for the sticker library's StickerView (with shortened member names): a FrameLayout that
// keeps a stack of stickers (b.g.a.a.h_2) and draws them bottom to top above its children. The
// selected sticker gets a border and the icons (b.g.a.a.a_2) at its corners. A touch selects the
// topmost sticker under the finger and dragging moves it; touching an icon runs the icon's event.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import b.g.a.a.a_2;
import b.g.a.a.h_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerView extends FrameLayout {

    /**
     * Sticker events: a added, b clicked (touched and released without moving), c deleted,
     * d dragged to a new place, e zoomed/rotated through the zoom icon.
     */
    public interface b_2 {
        void a(h_2 sticker);

        void b(h_2 sticker);

        void c(h_2 sticker);

        void d(h_2 sticker);

        void e(h_2 sticker);
    }

    private final List<h_2> stickers = new ArrayList<>();
    private List<a_2> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private h_2 currentSticker;
    private a_2 currentIcon;
    private b_2 listener;
    /** Touches are ignored. */
    private boolean locked;
    /** A dragged sticker's centre stays inside the view. */
    private boolean constrained;
    private float downX;
    private float downY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    public void b(boolean locked) {
        this.locked = locked;
    }

    public void a(boolean constrained) {
        this.constrained = constrained;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public b_2 getOnStickerOperationListener() {
        return this.listener;
    }

    public void setIcons(List<a_2> icons) {
        this.icons = new ArrayList<>(icons);
        invalidate();
    }

    public h_2 getCurrentSticker() {
        return this.currentSticker;
    }

    /** Bottom to top. */
    public List<h_2> getStickers() {
        return Collections.unmodifiableList(this.stickers);
    }

    public int getStickerCount() {
        return this.stickers.size();
    }

    /**
     * Adds the sticker on top, centred and scaled to fit half the view, and selects it.
     */
    public void addSticker(h_2 sticker) {
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        // Before the view is laid out, the sticker keeps a reset matrix and is neither scaled nor
        // centred in this stub, unlike the library's StickerView, which waits until layout to
        // place it.
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2f;
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        }
        this.stickers.add(sticker);
        this.currentSticker = sticker;
        invalidate();
        if (this.listener != null) {
            this.listener.a(sticker);
        }
    }

    public void removeSticker(h_2 sticker) {
        if (!this.stickers.remove(sticker)) {
            return;
        }
        if (this.currentSticker == sticker) {
            this.currentSticker = null;
        }
        invalidate();
        if (this.listener != null) {
            this.listener.c(sticker);
        }
    }

    /** Removes the selected sticker. */
    public void g() {
        if (this.currentSticker != null) {
            removeSticker(this.currentSticker);
        }
    }

    /** Selects the sticker at that stack index; -1 selects none. */
    public void selectSticker(int index) {
        this.currentSticker = index < 0 ? null : this.stickers.get(index);
        invalidate();
    }

    /** Moves the sticker to that stack index (0 = bottom). */
    public void moveSticker(h_2 sticker, int index) {
        if (this.stickers.remove(sticker)) {
            this.stickers.add(index, sticker);
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (h_2 sticker : this.stickers) {
            sticker.draw(canvas);
        }
        if (this.currentSticker == null) {
            return;
        }
        float[] c = this.currentSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], this.borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], this.borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], this.borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], this.borderPaint);
        for (a_2 icon : this.icons) {
            icon.draw(canvas, c[icon.gravity * 2], c[icon.gravity * 2 + 1]);
        }
    }

    private a_2 findIcon(float x, float y) {
        if (this.currentSticker == null) {
            return null;
        }
        float[] c = this.currentSticker.getMappedCorners();
        for (a_2 icon : this.icons) {
            if (Math.hypot(x - c[icon.gravity * 2], y - c[icon.gravity * 2 + 1]) <= icon.size / 2f) {
                return icon;
            }
        }
        return null;
    }

    private h_2 findSticker(float x, float y) {
        for (int i = this.stickers.size() - 1; i >= 0; i--) {
            if (this.stickers.get(i).contains(x, y)) {
                return this.stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = x;
                this.downY = y;
                this.currentIcon = findIcon(x, y);
                if (this.currentIcon != null) {
                    this.currentIcon.r.a(this, event);
                } else {
                    this.currentSticker = findSticker(x, y);
                    if (this.currentSticker != null) {
                        this.downMatrix.set(this.currentSticker.getMatrix());
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.currentIcon != null) {
                    this.currentIcon.r.b(this, event);
                } else if (this.currentSticker != null) {
                    Matrix matrix = this.currentSticker.getMatrix();
                    matrix.set(this.downMatrix);
                    matrix.postTranslate(x - this.downX, y - this.downY);
                    if (this.constrained) {
                        float[] center = this.currentSticker.getMappedCenter();
                        matrix.postTranslate(Math.min(Math.max(center[0], 0), getWidth()) - center[0],
                                Math.min(Math.max(center[1], 0), getHeight()) - center[1]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (this.currentIcon != null) {
                    this.currentIcon.r.c(this, event);
                    this.currentIcon = null;
                } else if (this.currentSticker != null && this.listener != null) {
                    if (Math.hypot(x - this.downX, y - this.downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        this.listener.b(this.currentSticker);
                    } else {
                        this.listener.d(this.currentSticker);
                    }
                }
                return true;
            // A second finger (ACTION_POINTER_DOWN) falls into this case and is ignored in this
            // stub, so a two-finger pinch neither zooms nor rotates the selected sticker, unlike
            // the library's StickerView, which does both.
            default:
                return true;
        }
    }
}
