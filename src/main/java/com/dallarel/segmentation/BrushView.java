/*
 * An ImageView on which a finger paints (brush mode) or restores (eraser mode) parts of the
 * displayed image, with a magnifying loupe drawn beside the finger. onTouchEvent records the
 * touch, creates a fresh mask bitmap seeded with the source image and an empty overlay bitmap on
 * ACTION_DOWN, and requests a redraw. onDraw maps the touch into bitmap pixels, extends the stroke
 * into the mask and overlay canvases, draws the on-screen stroke, then draws the loupe from the
 * mask. On ACTION_UP or ACTION_CANCEL the overlay goes to the segmentation processor, the
 * collected points go to the finish listener, and the stroke state is reset. While processing is
 * true, touches are swallowed.
 */
package com.dallarel.segmentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.segmentation.SegmentationProcessor;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("AppCompatCustomView")
public class BrushView extends ImageView {

    /**
     * Drawable.invalidateSelf reaches this view's invalidateDrawable through the drawable's
     * callback, which re-maps imageBounds and updates hasBitmap; with no drawable it does nothing.
     */
    public void refreshDrawable() {
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            drawable.invalidateSelf();
        }
    }


    /**
     * Attributes
     */
    public boolean hasBitmap = false;
    /**
     * Loupe centre in view coordinates: the touch point shifted by xOffset and yOffset, possibly
     * moved down by onTouchEvent.
     */
    public float previewX;
    public float previewY;
    /**
     * Magnification inside the loupe; at 2 the image is drawn at twice its displayed scale.
     */
    public int zoomFactor = 2;
    public Path loupePath = new Path();
    public Path brushPath = new Path();
    public Path eraserPath = new Path();
    /**
     * strokePath holds the stroke in view coordinates for on-screen drawing; maskStrokePath holds
     * the same stroke in bitmap pixels for the mask and overlay canvases.
     */
    public Path strokePath = new Path();
    public Path maskStrokePath = new Path();
    public Matrix loupeMatrix = new Matrix();
    public Matrix brushMatrix = new Matrix();
    public Matrix eraserMatrix = new Matrix();
    /**
     * The drawable's bounds mapped through the image matrix, so the rectangle the image occupies
     * on screen.
     */
    public RectF imageBounds = new RectF();
    // Packed placement flags, decoded in setGravity
    public int gravity = 68;
    public int xOffset = 0;
    public int yOffset = 0;
    /**
     * True from ACTION_DOWN through each move, false after ACTION_UP or ACTION_CANCEL.
     */
    public boolean touching = false;
    public float touchX;
    public float touchY;
    /**
     * True only for the ACTION_DOWN event itself, so onDraw starts a new subpath instead of
     * drawing a line.
     */
    public boolean touchDown = false;
    /**
     * Whether maskStrokePath already has its moveTo for the current stroke; cleared on release.
     */
    public boolean strokeStarted = false;
    public Paint loupeBorderPaint;
    public Paint maskPaint;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint overlayPaint;
    public Paint eraserPaint;
    public int loupeRadius;
    public int horizontalMargin;
    public int verticalMargin;
    /**
     * Used as a stroke width in view pixels; the circles drawn for it use half of this as their
     * radius.
     */
    public int brushRadius = 30;
    public BrushMode mode = BrushMode.BRUSH;
    /**
     * Bitmap-pixel coordinates, truncated to whole numbers, of the touch at each drawn frame; the
     * set merges frames on the same pixel.
     */
    public Set<PointF> points = new HashSet<>();

    public interface DrawFinishedListener {
        void finish(Set<PointF> pairs);
    }

    /**
     * A no-op default so onTouchEvent can call finish before any handler has been set.
     */
    public DrawFinishedListener drawFinishedHandler = new DrawFinishedListener() {
        @Override
        public void finish(Set<PointF> pairs) {

        }
    };

    /**
     * Draw results
     */
    public SegmentationProcessor segmentationProcessor;
    /**
     * Both bitmaps are recreated on every ACTION_DOWN at the source bitmap's pixel size; the mask
     * holds the image as painted, the overlay holds only the strokes.
     */
    public Bitmap maskBitmap;
    public Bitmap overlayBitmap;
    public Canvas maskCanvas;
    public Canvas overlayCanvas;
    /**
     * Volatile, so a write from any thread is seen by the next onTouchEvent.
     */
    public volatile boolean processing = false;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loupeBorderPaint = new Paint();
        // Translucent white, 20dp wide, used for both the loupe rim and the brush outline inside
        // it.
        loupeBorderPaint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20,
                getResources().getDisplayMetrics()));
        loupeBorderPaint.setStyle(Paint.Style.STROKE);
        loupeBorderPaint.setColor(Color.WHITE);
        loupeBorderPaint.setAlpha(70);
        maskPaint = new Paint();
        maskPaint.setColor(Color.RED);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setAlpha(70);

        fillPaint = new Paint();
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(70);

        strokePaint = new Paint();
        strokePaint.setColor(Color.RED);
        strokePaint.setAntiAlias(true);
        // Only this paint keeps its width in view pixels; onDraw rescales the overlay and eraser
        // paints to bitmap pixels on every frame.
        strokePaint.setStrokeWidth(brushRadius);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAlpha(70);

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.RED);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStrokeWidth(brushRadius);
        overlayPaint.setStyle(Paint.Style.STROKE);
        overlayPaint.setStrokeJoin(Paint.Join.ROUND);
        overlayPaint.setStrokeCap(Paint.Cap.ROUND);

        eraserPaint = new Paint();
        eraserPaint.setColor(Color.BLACK);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStrokeWidth(brushRadius);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        // Loupe radius is 70dp and both margins are 15dp, converted to pixels for the current
        // screen density.
        loupeRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
        horizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        verticalMargin = horizontalMargin;
        // Gravity 4 matches only the low-nibble case, so just yOffset is set and xOffset stays 0;
        // with a 140px radius and 30px margin, yOffset = -(35 + 140 + 30) = -205.
        setGravity(4);
    }

    /**
     * Set when the loupe was moved below the finger; onDraw shifts the sampled point by the same 3
     * radii so the loupe content follows.
     */
    public boolean offsetClamped = false;

    @Override
    public void onDraw(Canvas canvas) {
        // Draw the image
        super.onDraw(canvas);

        // The bitmaps exist only after an ACTION_DOWN on a BitmapDrawable, so without one no
        // stroke or loupe is drawn.
        boolean bitmapsReady = maskCanvas != null && maskBitmap != null && overlayCanvas != null && overlayBitmap != null;

        // Check that the bitmaps are ready and that a point is set to be touching
        if (!touching || !bitmapsReady) {
            return;
        }

        {
            float width = imageBounds.right - imageBounds.left;
            float height = imageBounds.bottom - imageBounds.top;
            // Bitmap pixels per displayed pixel: a 1000px-wide bitmap shown 500px wide gives
            // scaleX 2, and a touch at x 300 with left 50 maps to (300 - 50) * 2 = 500.
            float scaleX = maskBitmap.getWidth() / width;
            float scaleY = maskBitmap.getHeight() / height;

            // Map the touch point into bitmap coordinates
            float x = (touchX * scaleX) - imageBounds.left * scaleX;
            float y = (touchY * scaleY) - imageBounds.top * scaleY;

            // On touch
            if (touchDown || !strokeStarted) {
                strokeStarted = true;
                maskStrokePath.moveTo(x, y);
            }

            // Move
            if (touching && !touchDown) {
                maskStrokePath.lineTo(x, y);
            }

            points.add(new PointF((int) x, (int) y));

            // Scaling by the smaller ratio keeps the stroke in the bitmap as wide as it looks on
            // screen.
            overlayPaint.setStrokeWidth(brushRadius * Math.min(scaleX, scaleY));
            eraserPaint.setStrokeWidth(brushRadius * Math.min(scaleX, scaleY));

            // The whole accumulated path is redrawn every frame, translucent red onto the mask and
            // opaque red onto the overlay.
            if (mode == BrushMode.BRUSH) {
                maskPaint.setStrokeWidth(brushRadius * Math.min(scaleX, scaleY));
                maskCanvas.drawPath(maskStrokePath, maskPaint);
                overlayCanvas.drawPath(maskStrokePath, overlayPaint);
            } else {
                // Eraser: inside the accumulated circles the mask gets the processor's source
                // pixels back, and the overlay gets the stroke in black.
                if (!hasBitmap) {
                    Log.w("LoupeView",
                            "In order to get zoom in your images the src image should be a Bitmap");
                } else {
                    maskCanvas.save();

                    width = imageBounds.right - imageBounds.left;
                    height = imageBounds.bottom - imageBounds.top;
                    scaleX = maskBitmap.getWidth() / width;
                    scaleY = maskBitmap.getHeight() / height;

                    x = (touchX * scaleX) - imageBounds.left * scaleX;
                    y = (touchY * scaleY) - imageBounds.top * scaleY;


                    // One circle per frame is added and kept until resetStroke, so the clip covers
                    // the whole erased trail; its radius is half the stroke width in bitmap
                    // pixels.
                    eraserPath.addCircle(x,
                            y,
                            brushRadius * (Math.min(scaleX, scaleY) / 2),
                            Path.Direction.CW);
                    maskCanvas.clipPath(eraserPath);
                    eraserMatrix.reset();
                    // Drawn with an identity matrix, so it lines up with the mask pixel for pixel
                    // only when the source has the mask's dimensions.
                    maskCanvas.drawBitmap(
                            segmentationProcessor.getSource(),
                            eraserMatrix,
                            null
                    );

                    maskCanvas.restore();
                }
                overlayCanvas.drawPath(maskStrokePath, eraserPaint);
            }
        }

        // On-screen feedback: brush mode draws the view-space stroke; eraser mode shows the source
        // through accumulated circles.
        if (mode == BrushMode.BRUSH) {
            // Draw the brush stroke
            canvas.drawPath(strokePath, strokePaint);
        } else {
            // Check that the ImageView's source image is a Bitmap. If not, there is no image
            // to sample from.
            if (!hasBitmap) {
                Log.w("LoupeView",
                        "In order to get zoom in your images the src image should be a Bitmap");
            } else {
                float width = imageBounds.right - imageBounds.left;
                float height = imageBounds.bottom - imageBounds.top;
                float scaleX = maskBitmap.getWidth() / width;
                float scaleY = maskBitmap.getHeight() / height;

                // Save current save state
                canvas.save();

                // This is in view coordinates, and the circles accumulate like eraserPath. The
                // image matrix aligns the result with the displayed image. Half the brush width
                // on screen, as the eraser circle in the mask is half of it in bitmap pixels.
                brushPath.addCircle(touchX,
                        touchY,
                        brushRadius / 2f,
                        Path.Direction.CW);
                canvas.clipPath(brushPath);
                brushMatrix.reset();
                // The image matrix places the source bitmap exactly where the displayed image
                // sits.
                brushMatrix.postConcat(getImageMatrix());
                canvas.drawBitmap(
                        segmentationProcessor.getSource(),
                        brushMatrix,
                        null
                );

                canvas.restore();
            }
        }


        if (!touching) {
            return;
        }
        // Check that the ImageView's source image is a Bitmap. If not, there is no image
        // to sample from.
        if (!hasBitmap) {
            Log.w("LoupeView",
                    "In order to get zoom in your images the src image should be a Bitmap");
            return;
        }

        // Save current save state
        canvas.save();

        // Clip canvas path to a circle at the loupe position with the loupe radius
        loupePath.reset();
        // The loupe is a circle at previewX, previewY and reuses one path, unlike the accumulating
        // brush and eraser paths.
        loupePath.addCircle(previewX, previewY, loupeRadius, Path.Direction.CW);
        canvas.clipPath(loupePath);

        // Reposition the view port to draw the image inside the loupe
        loupeMatrix.reset();
        // Scale then image matrix, then a translate that cancels the zoom's shift; vertically,
        // with zoom 2, yOffset -205 moves the touched pixel up 205px onto previewY, the loupe
        // centre, while horizontally it stays at touchX.
        loupeMatrix.preScale(zoomFactor, zoomFactor);
        loupeMatrix.postConcat(getImageMatrix());

        float x = touchX - imageBounds.left;
        float y = touchY - imageBounds.top;

        y -= yOffset;

        if (offsetClamped) {
            // Matches the 3-radius move of previewY in onTouchEvent, keeping the touched pixel
            // centred in a loupe placed below the finger.
            y -= loupeRadius * 3;
        }

        loupeMatrix.postTranslate(-x * (zoomFactor - 1), -y * (zoomFactor - 1));

        // Draw the image in the new position
        canvas.drawBitmap(maskBitmap, loupeMatrix, null);

        // Draw loupe border and brush outline
        canvas.drawCircle(previewX, previewY, loupeRadius, loupeBorderPaint);
        // Integer division; the ring shows the brush width at screen scale, not at the loupe's
        // zoom.
        canvas.drawCircle(previewX, previewY, brushRadius / 2, loupeBorderPaint);

        // Restore save state
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Events are consumed but ignored, so no stroke state changes while processing is true.
        if (processing) return true;
        offsetClamped = false;

        touching = action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP;

        // Update the position of the loupe
        previewX = event.getX() + xOffset;
        previewY = event.getY() + yOffset;

        // When the loupe centre comes within half a radius of the top, it moves 3 radii down,
        // below the finger: touch y 200 with yOffset -205 and radius 140 gives -5, so previewY
        // becomes 415.
        if (previewY - loupeRadius / 2 < 0) {
            previewY += loupeRadius * 3;
            offsetClamped = true;
        }

        touchX = event.getX();
        touchY = event.getY();
        touchDown = action == MotionEvent.ACTION_DOWN;
        // Each stroke gets a fresh mask seeded with the source image and an empty overlay. Only a
        // BitmapDrawable has an image to seed it with.
        if (touchDown) {
            strokePath.moveTo(event.getX(), event.getY());
            Drawable drawable = getDrawable();
            if (drawable != null) {
                // These bounds are unmapped; refreshDrawable at the end of this method maps them
                // through the image matrix again before the redraw.
                imageBounds.set(drawable.getBounds());

                Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
                if (bitmap != null) {
                    maskBitmap = Bitmap.createBitmap(
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );
                    overlayBitmap = Bitmap.createBitmap(
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );
                    maskCanvas = new Canvas(maskBitmap);
                    overlayCanvas = new Canvas(overlayBitmap);
                    // The mask starts as a copy of the source bitmap at its own pixel size, origin
                    // at 0,0.
                    maskCanvas.drawBitmap(bitmap, 0, 0, null);
                }
            }
        }


        if (touching && !touchDown) {
            strokePath.lineTo(event.getX(), event.getY());
        }

        if (!touching) {
            strokeStarted = false;
            // Copied before resetStroke clears points, so the listener keeps its own set.
            Set<PointF> pairsCopy = new HashSet<>(points);
            if (segmentationProcessor != null && overlayBitmap != null){
                // The processor gets the overlay of this stroke only; if it then exposes an
                // overlay bitmap, that replaces the displayed image.
                segmentationProcessor.applyBrushStrokes(overlayBitmap);
                if (segmentationProcessor.overlay != null){
                    setImageBitmap(segmentationProcessor.overlay);
                }
            }
            drawFinishedHandler.finish(pairsCopy);
            // Also clears processing, so touches are accepted again after a stroke ends.
            resetStroke();
        }

        invalidate();
        // Runs invalidateDrawable right away, so imageBounds is mapped again before the redraw
        // requested above.
        refreshDrawable();
        return true;
    }

    public void setCurrentMode(BrushMode currentMode) {
        this.mode = currentMode;
    }

    public void setDrawFinishedHandler(DrawFinishedListener drawFinishedHandler) {
        this.drawFinishedHandler = drawFinishedHandler;
    }

    /**
     * Where the loupe should be placed relative to the touch point.
     */
    public void setGravity(int gravity) {
        // Low nibble sets the vertical offset: 4 puts the loupe above the finger, 2 level with it,
        // 1 below it; other values leave yOffset unchanged.
        switch (gravity & 0xf) {
            case 4:
                yOffset = -(loupeRadius / 4 + loupeRadius + verticalMargin);
                break;
            case 2:
                yOffset = 0;
                break;
            case 1:
                yOffset = loupeRadius / 2 + verticalMargin;
                break;
        }

        // High nibble sets the horizontal offset: 64 left, 32 centred, 16 right; other values
        // leave xOffset unchanged.
        switch (gravity & 0xf0) {
            case 64:
                xOffset = -(loupeRadius / 2 + horizontalMargin);
                break;
            case 32:
                xOffset = 0;
                break;
            case 16:
                xOffset = loupeRadius / 2 + horizontalMargin;
                break;
        }
        // Kept so setRadius can recompute the offsets for a new radius.
        this.gravity = gravity;
    }

    /**
     * The factor in which the loupe should increase its content.
     */
    public void setMFactor(int mFactor) {
        this.zoomFactor = mFactor;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * The radius of the loupe.
     */
    public void setRadius(int radius) {
        // The radius is given in dp and stored in pixels.
        this.loupeRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,
                getResources().getDisplayMetrics());
        setGravity(gravity);
    }

    public void setSegmentationProcessor(SegmentationProcessor segmentationProcessor) {
        this.segmentationProcessor = segmentationProcessor;
    }

    public void setmBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        // Only the on-screen stroke width changes here; the mask, overlay and eraser widths follow
        // from brushRadius in onDraw.
        strokePaint.setStrokeWidth(brushRadius);
    }


    /**
     * Clears the paths and points of one stroke; the mask and overlay bitmaps stay until the next
     * ACTION_DOWN replaces them.
     */
    public void resetStroke() {
        maskStrokePath.reset();
        brushPath.reset();
        eraserPath.reset();
        strokePath.reset();
        points.clear();
        processing = false;
        refreshDrawable();
    }

    public enum BrushMode {BRUSH, ERASER}

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // hasBitmap is set only here and is never cleared; the mapped bounds are what onDraw
        // divides by to get bitmap scale.
        if (drawable instanceof BitmapDrawable) {
            hasBitmap = true;
            Matrix matrix = getImageMatrix();
            imageBounds.set(drawable.getBounds());
            matrix.mapRect(imageBounds);
        }

        super.invalidateDrawable(drawable);
    }

}
