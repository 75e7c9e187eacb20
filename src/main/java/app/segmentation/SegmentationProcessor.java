/*
 * Segments a photo with a TensorFlow graph loaded from the "model.pb" asset and builds three
 * bitmaps from the result: a white-on-transparent mask, a red-tinted overlay, and a sticker cut
 * out of the photo. segmentAsync starts SegmentTask, which runs off the UI thread. The task loads
 * the model if it is still null and scales the photo so its longest side is 513. It then stores
 * the scaled photo in source, fills mask through segment, and calls drawOverlay and then
 * createStickerMask, both of which read source and mask, so those two fields must be set first.
 * The model lives in a static field shared by every instance. applyBrushStrokes edits mask in
 * place and then rebuilds the overlay and the sticker in the same order.
 */
package app.segmentation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;

import app.AnalyticsManager;
import app.util.AppHelper;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * AsyncTask is deprecated on current Android, and this annotation hides the warnings for the two
 * task classes below.
 */
@SuppressWarnings("deprecation")
public class SegmentationProcessor {

    private static List<Integer> headIds = Arrays.asList(15);

    private static List<Integer> bodyIds = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
    public Context context;
    /**
     * Set by segment to the scaled photo's size; white pixels mark the segmented region and all
     * others are transparent.
     */
    public volatile Bitmap mask = null;
    public volatile Bitmap overlay = null;
    public volatile Bitmap source = null;

    /**
     * The scaled photo cropped to the padded bounds of the mask, with everything outside the mask
     * made transparent.
     */
    public volatile Bitmap stickerMask = null;

    public volatile String lastError = null;


    /**
     * Static, so one loaded graph serves every instance; it stays null until loadModel succeeds.
     */
    public static TensorFlowInferenceInterface segmentationModel = null;

    public SegmentationProcessor(Context appContext) {
        this.context = appContext;
    }


    /**
     * Digits only, as year, month, day, an underscore, then hours, minutes and seconds; HH is the
     * 24-hour clock, so names sort in time order.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }


    /**
     * Works on a copy of source and tints it by drawing a red point, at alpha 130 of 255, over
     * each pixel that is pure white in mask. The loops run over the mask's size, so mask must be
     * no larger than source.
     */
    public final void drawOverlay() {
        //TODO: optimize. Draw filter instead checks all bitmap
        overlay = Bitmap.createBitmap(source);

        Canvas canvas = new Canvas(overlay);

        int w = mask.getWidth();
        int h = mask.getHeight();

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAlpha(130);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (mask.getPixel(x, y) == Color.WHITE)
                    canvas.drawPoint(x, y, paint);
            }
        }
    }


    /**
     * If the constructor throws, the exception goes to Crashlytics, the method returns false and
     * segmentationModel keeps its previous value.
     */
    public static synchronized boolean loadModel(AssetManager assets) {
        try {
            segmentationModel = new TensorFlowInferenceInterface(assets, "model.pb");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    /**
     * Holds the context weakly, so a pending load does not keep it alive; if it has been
     * collected, the task returns false without loading.
     */
    public static class ModelLoadTask extends AsyncTask<Void, Void, Boolean> {
        public WeakReference<Context> contextRef;

        public ModelLoadTask(WeakReference<Context> context) {

            this.contextRef = context;
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            Context context = contextRef.get();
            if (context != null)
                return loadModel(context.getAssets());
            return false;
        }


    }

    public static void loadModelAsync(Context context) {
        ModelLoadTask task = new ModelLoadTask(new WeakReference<Context>(context));

        task.execute();
    }



    /**
     * The bitmap to segment arrives through bitmapRef, not through execute's arguments, which
     * doInBackground ignores.
     */
    public static class SegmentTask extends AsyncTask<Bitmap, Void, Bitmap> {
        public WeakReference<MainActivity> activityRef;
        public WeakReference<SegmentationProcessor> segmenterRef;
        public WeakReference<Bitmap> bitmapRef;


        public SegmentTask(WeakReference<MainActivity> activity, WeakReference<SegmentationProcessor> segmenter, WeakReference<Bitmap> bitmapRef) {
            this.activityRef = activity;
            this.segmenterRef = segmenter;
            this.bitmapRef = bitmapRef;
        }

        @Override
        public Bitmap doInBackground(Bitmap... bitmaps) {
            // Each weak reference may have been cleared by the time the task runs; a missing
            // segmenter or input ends the task with a null result.
            SegmentationProcessor segmenter = segmenterRef.get();
            if (segmenter == null)
                return null;
            segmenter.lastError = null;
            Bitmap input = bitmapRef.get();

            if (input == null)
                return null;

            // Loads the model here only if the activity is still alive; if it is gone or the load
            // fails, the second check fails and the task returns null.
            if (!segmenter.isModelLoaded()) {
                MainActivity activity = activityRef.get();
                if (activity != null)
                    loadModel(activity.getAssets());
            }

            if (segmenter.isModelLoaded()) {

                ProgressCallback cb = new ProgressReporter(this);

                long startTime = System.currentTimeMillis();

                int srcWidth = input.getWidth();
                int srcHeight = input.getHeight();

                float GREATEST_AXIS = 513;

                // Scales the longer side to exactly 513, the largest size segment accepts. For
                // example, a 1026x769 photo gives a ratio of 0.5 and a 513x385 bitmap (384.5
                // rounds up).
                float scaleRatio = GREATEST_AXIS / Math.max(input.getWidth(), input.getHeight());
                int dstWidth = Math.round(srcWidth * scaleRatio);
                int dstHeight = Math.round(srcHeight * scaleRatio);


                Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                Rect srcRect = new Rect(0, 0, input.getWidth(), input.getHeight());
                Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);

                canvas.drawBitmap(input, srcRect, dstRect, null);

                // The scaled copy, not the caller's bitmap, becomes source, so the mask, overlay
                // and sticker all share the 513-limited size.
                segmenter.source = dstBitmap;

                segmenter.mask = segmenter.segment(dstBitmap, cb);

                // Reset so the logged time covers only drawOverlay and not the model run.
                startTime = System.currentTimeMillis();
                segmenter.drawOverlay();
                Log.i(SegmentationProcessor.class.toString(), "draw processing time " + (System.currentTimeMillis() - startTime));
                segmenter.createStickerMask();

                return segmenter.mask;
            }

            return null;
        }

        /**
         * Runs on the UI thread after every doInBackground, even when the result is null.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {

            MainActivity activity = activityRef.get();

            if (activity != null)
                activity.startSegmentation();
        }
    }

    public void segmentAsync(MainActivity mainActivity, Bitmap bitmap) {
        SegmentTask task = new SegmentTask(new WeakReference<MainActivity>(mainActivity), new WeakReference<SegmentationProcessor>(this), new WeakReference<Bitmap>(bitmap));

        task.execute();
    }


    public Bitmap getSource() {
        return source;
    }

    synchronized public boolean isModelLoaded() {
        return segmentationModel != null;
    }


    /**
     * Fits the mask to source's size, finds the mask's padded bounds, and cuts that area out of
     * source. The mask from segment has the same size as source, so normally only the final
     * stretch branch runs.
     */
    public void createStickerMask() {
        if (source == null || source.isRecycled())
            return;


        long startTime = System.currentTimeMillis();

        Bitmap mask = this.mask;
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();


        if (mask != null && sourceWidth > 0 && sourceHeight > 0) {
            int maskWidth = mask.getWidth();
            int maskHeight = mask.getHeight();


            // When the mask is larger on both axes, it is scaled by the larger of the two ratios
            // and then centre-cropped on the other axis. For a 600x400 mask over a 300x300 source
            // the ratios are 0.5 and 0.75, so 0.75 is used and the crop trims the extra width
            // evenly from both sides.
            if (maskWidth > sourceWidth) {
                if (maskHeight > sourceHeight) {

                    float ratio = (float) sourceWidth / (float) maskWidth;

                    float heightRatio = (float) sourceHeight / (float) maskHeight;
                    if (ratio > heightRatio) {
                        Bitmap scaledMask = AppHelper.scaleBitmapFactor(mask, ratio, maskWidth, maskHeight);
                        if (scaledMask != null) {
                            int y = (scaledMask.getHeight() - sourceHeight) / 2;
                            mask = AppHelper.cropBitmap(scaledMask, 0, y, sourceWidth, sourceHeight);
                        }

                    } else {

                        //cut width
                        Bitmap scaledMask = AppHelper.scaleBitmapFactor(mask, heightRatio, maskWidth, maskHeight);
                        if (scaledMask != null) {
                            int x = (scaledMask.getWidth() - sourceWidth) / 2;
                            mask = AppHelper.cropBitmap(scaledMask, x, 0, sourceWidth, sourceHeight);
                        }


                    }
                } else {
                    // Wider only: centre-crops the width and keeps the mask's height. A 320-wide
                    // mask over a 300-wide source starts the crop at x 10.
                    int x = (mask.getWidth() - sourceWidth) / 2;
                    mask = AppHelper.cropBitmap(mask, x, 0, sourceWidth, maskHeight);
                }
            } else if (maskWidth <= sourceWidth) {
                if (maskHeight > sourceHeight) {
                    int y = (mask.getHeight() - sourceHeight) / 2;
                    //TODO: possible 1/2 pixel offset (c center)
                    mask = AppHelper.cropBitmap(mask, 0, y, maskWidth, sourceHeight);
                } else {

                    // No larger on either axis: stretches the whole mask to exactly source's size.
                    Bitmap bitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, mask.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                    Rect srcRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
                    Rect dstRect = new Rect(0, 0, sourceWidth, sourceHeight);
                    canvas.drawBitmap(mask, srcRect, dstRect, paint);
                    mask = bitmap;
                }
            }
        }

        Pair<Rect, Bitmap> resBitmap = findRectAndCroppedBitmap(mask);

        Bitmap croppedSticker = resBitmap.second;
        Rect bounds = resBitmap.first;

        long time = System.currentTimeMillis() - startTime;

        Bitmap result = Bitmap.createBitmap(croppedSticker.getWidth(), croppedSticker.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The negative offset puts the source pixel at bounds.left, bounds.top on the result's
        // origin, so source lines up with the cropped mask.
        canvas.drawBitmap(source, -bounds.left, -bounds.top, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        // DST_IN keeps the source pixels drawn underneath only where the cropped mask is opaque
        // and scales their alpha by the mask's alpha, which clears everything outside the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(croppedSticker, 0, 0, paint);
        paint.setXfermode(null);

        Log.i(SegmentationProcessor.class.toString(), " create sticker mask " + time);
        stickerMask = result;
    }

    /**
     * Returns the bounding box of the non-transparent pixels, padded by up to 30 pixels, together
     * with that region cut from the bitmap. In the returned Rect, right and bottom hold width and
     * height, not edges.
     */
    private Pair<Rect, Bitmap> findRectAndCroppedBitmap(Bitmap bitmap) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Edges that are not found keep the bounds of the whole bitmap
        Rect rect = new Rect(0, 0, w, h);

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Each scan stops at its first hit. The top, right and bottom scans skip columns left of
        // the left edge and rows above the top edge, since those hold no pixels.
        leftScan:
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (pixels[bitmap.getWidth() * y + x] != Color.TRANSPARENT) {
                    rect.left = x;
                    break leftScan;
                }
            }
        }

        topScan:
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = rect.left; x < bitmap.getWidth(); x++) {
                if (pixels[bitmap.getWidth() * y + x] != Color.TRANSPARENT) {
                    rect.top = y;
                    break topScan;
                }
            }
        }


        rightScan:
        for (int x = bitmap.getWidth() - 1; x >= rect.left; x--) {
            for (int y = bitmap.getHeight() - 1; y >= rect.top; y--) {
                if (pixels[bitmap.getWidth() * y + x] != Color.TRANSPARENT) {
                    rect.right = x + 1;
                    break rightScan;
                }
            }
        }

        bottomScan:
        for (int y = bitmap.getHeight() - 1; y >= rect.top; y--) {
            for (int x = bitmap.getWidth() - 1; x >= rect.left; x--) {
                if (pixels[bitmap.getWidth() * y + x] != Color.TRANSPARENT) {
                    rect.bottom = y + 1;
                    break bottomScan;
                }
            }
        }

        // Worked example on a 513-wide bitmap with content in columns 100 to 399: left becomes 70
        // and width 400 minus 70, which is 330. Since 330 + 70 + 30 = 430 fits within 513, the
        // width grows to 360, so the crop spans x 70 to 429.
        final int BOUND_PADDING = 30;

        // Padding is added only while the edge stays above 0, so an edge at 30 or less is not
        // moved at all.
        if (rect.left - BOUND_PADDING > 0)
            rect.left = rect.left - BOUND_PADDING;

        if (rect.top - BOUND_PADDING > 0)
            rect.top = rect.top - BOUND_PADDING;

        // From here on right and bottom hold the crop's width and height
        rect.bottom = rect.bottom - rect.top;
        rect.right = rect.right - rect.left;

        // On an all-transparent bitmap no scan finds a pixel, so the crop stays the whole bitmap.
        // Left and top stay 0, and no padding fits.
        if (rect.bottom + rect.top + BOUND_PADDING <= bitmap.getHeight())
            rect.bottom = rect.bottom + BOUND_PADDING;

        if (rect.right + rect.left + BOUND_PADDING <= bitmap.getWidth())
            rect.right = rect.right + BOUND_PADDING;

        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right, rect.bottom);

        return new Pair<>(rect, cropped);
    }


    /**
     * Holds the instance lock for the whole model run. It returns null if no model is loaded, if
     * the bitmap is null, or if either side exceeds 513.
     */
    public Bitmap segment(Bitmap bitmap, ProgressCallback cb) {
        synchronized (this) {

            if (segmentationModel == null)
                return null;

            if (bitmap == null)
                return null;

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();


            final int MAX_SIZE_X = 513;
            final int MAX_SIZE_Y = 513;

            if (w > MAX_SIZE_X || h > MAX_SIZE_Y)
                return null;


            int pixelCount = w * h;

            int[] intValues = new int[pixelCount];
            int[] outputValues = new int[pixelCount];

            byte[] bytes = new byte[pixelCount * 3];


            bitmap.getPixels(intValues, 0, w, 0, 0, w, h);

            // Packs each ARGB pixel as three bytes in R, G, B order and drops alpha; 0xFF336699
            // becomes 0x33, 0x66, 0x99. These fill the [1, h, w, 3] tensor fed below.
            for (int i = 0, j = 0; j < intValues.length; j++) {
                final int val = intValues[j];
                bytes[i++] = (byte) ((val >> 16) & 0xFF);
                bytes[i++] = (byte) ((val >> 8) & 0xFF);
                bytes[i++] = (byte) (val & 0xFF);
            }


            long startTime = System.currentTimeMillis();

            // feed, run and fetch must happen in this order on the shared graph; fetch writes one
            // class value per pixel, row by row, into outputValues.
            segmentationModel.feed("ImageTensor", bytes, new long[]{1, h, w, 3});

            segmentationModel.run(new String[]{"SemanticPredictions"}, true);

            segmentationModel.fetch("SemanticPredictions", outputValues);

            long endTime = System.currentTimeMillis();

            ((ProgressReporter) cb).reportProgress(23);

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            int whitePixels = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int color = Color.TRANSPARENT;

                    // Any nonzero class value counts as part of the mask; only a value of 0 stays
                    // transparent.
                    if (outputValues[y * w + x] != 0) {
                        color = Color.WHITE;

                        whitePixels++;
                    }


                    bitmap.setPixel(x, y, color);
                }
            }


            final int PERSON_THRESHOLD_PERCENT = 21;

            final int REQUIRED_THRESHOLD = pixelCount * PERSON_THRESHOLD_PERCENT / 100;

            // Logs an analytics event when no pixel received a nonzero class; the mask is still
            // returned and is fully transparent.
            if (whitePixels == 0) {
                AnalyticsManager.getInstance(context).tracker.logEvent("model_not_found_on_image", new Bundle());
            }

            Log.i(SegmentationProcessor.class.toString(), "model processing time " + (endTime - startTime));
            return bitmap;
        }
    }


    /**
     * The strokes are matched exactly: fully opaque red pixels set mask pixels to white, fully
     * opaque black pixels clear them, and any other colour leaves them unchanged. The strokes
     * bitmap must be no larger than mask, which must be mutable.
     */
    public void applyBrushStrokes(Bitmap strokesBitmap) {

        int w = strokesBitmap.getWidth();
        int h = strokesBitmap.getHeight();

        int[] intValues = new int[w * h];

        strokesBitmap.getPixels(intValues, 0, w, 0, 0, w, h);


        boolean isDrawEvent = false;
        boolean isEraseEvent = false;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {

                if (intValues[y * w + x] == Color.RED) {
                    mask.setPixel(x, y, Color.WHITE);
                    isDrawEvent = true;
                }
                if (intValues[y * w + x] == Color.BLACK) {
                    mask.setPixel(x, y, Color.TRANSPARENT);
                    isEraseEvent = true;
                }

            }
        }


        // Each event is logged at most once per call, however many pixels changed.
        if (isDrawEvent) {
            AnalyticsManager.getInstance(context).tracker.logEvent("user_brush_draw", new Bundle());
        }

        if (isEraseEvent) {
            AnalyticsManager.getInstance(context).tracker.logEvent("user_brush_erase", new Bundle());
        }

        // Both derived bitmaps read mask, so they are rebuilt here after the edit.
        drawOverlay();
        createStickerMask();
    }

    public interface ProgressCallback {
    }

}
