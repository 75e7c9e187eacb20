/*
 * Robolectric tests, run with native graphics, of cutting an object out of a photo. One test
 * drives the whole flow through MainActivity, from a saved PNG to a sticker layer, a saved sticker
 * file and the background chooser. The other tests build SegmentationProcessor directly and check
 * three things: brush and eraser strokes, the empty result of segmenting a flat picture, and
 * cropping with padding. squareOnWhite and processor make pictures and processors with known
 * masks, stroke replays a vertical finger drag on a BrushView, and events counts analytics lines
 * in the captured log. Processor fields are set by hand, then drawOverlay and createStickerMask
 * run in that order.
 */
package app.segmentation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.GalleryMode;
import com.dallarel.model.StickersCategory;
import com.dallarel.segmentation.BrushView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.util.AppHelper;
import b.g.a.a.e_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cut-out: segmentation of a photo, brush and eraser strokes on the mask, the result
 * as a sticker layer and a "my sticker" file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutTest {

    /** A white picture with a blue square; the square is what the segmentation stand-in finds. */
    private static Bitmap squareOnWhite(int width, int height, int left, int top, int size) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The picture is filled white first, so every pixel outside the square reads back as
        // Color.WHITE.
        picture.eraseColor(Color.WHITE);
        // Paints size rows from top and size columns from left, ends exclusive; left 100, top 50,
        // size 100 paints x 100..199, y 50..149. The square must fit inside width and height,
        // since setPixel rejects coordinates outside the bitmap.
        for (int y = top; y < top + size; y++) {
            for (int x = left; x < left + size; x++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        return picture;
    }

    /** A processor holding a green source and a mask that is white over the given rectangle. */
    private static SegmentationProcessor processor(int width, int height, int left, int top, int right, int bottom) {
        SegmentationProcessor processor = new SegmentationProcessor(RuntimeEnvironment.getApplication());
        // The fields are filled directly instead of calling segment; an all-green source makes
        // every kept pixel of the cut-out read exactly Color.GREEN.
        processor.source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        processor.source.eraseColor(Color.GREEN);
        // A new ARGB_8888 bitmap is all transparent, so the mask is transparent outside the
        // rectangle; right and bottom are exclusive.
        processor.mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                processor.mask.setPixel(x, y, Color.WHITE);
            }
        }
        // Overlay first, then sticker mask, the same order the empty-mask test uses after segment.
        processor.drawOverlay();
        processor.createStickerMask();
        return processor;
    }

    /**
     * Counts messages under the analytics log tag that start with "event <name> ". The trailing
     * space keeps a name from matching a longer name with the same prefix, and it also means a
     * message with nothing after the name is not counted.
     */
    private static int events(String name) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("event " + name + " ")) {
                count++;
            }
        }
        return count;
    }

    private static void stroke(BrushView brush, float x, float y, float toY) {
        // Scratch frame the size of the view; its pixels are never read, it only gives draw a
        // canvas.
        Bitmap frame = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        long now = SystemClock.uptimeMillis();
        // Three points down a vertical line at x: start, midpoint and end. With 30 and 70 they are
        // 30, 50 and 70, so the stroke crosses the y 50 row the test checks.
        float[] ys = {y, (y + toY) / 2, toY};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times step by 10 ms from one down time, so the moves belong to one gesture;
            // the final argument is the meta state.
            MotionEvent event = MotionEvent.obtain(now, now + i * 10, action, x, ys[i], 0);
            brush.dispatchTouchEvent(event);
            event.recycle();
            // The host draws a frame between touch events; the stroke is painted while drawing.
            brush.draw(new Canvas(frame));
        }
        // UP comes at 40 ms, after the last move at 20 ms, and no frame is drawn after it.
        MotionEvent up = MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, toY, 0);
        brush.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void cutOutOfAPickedPhotoBecomesAStickerLayerAndAMySticker() throws Exception {
        // Stores intro_shown as true in the app preferences before launch, as a later start would
        // have it.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, 0).edit()
                .putBoolean("intro_shown", true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        File photo = new File(activity.getCacheDir(), "object.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 300 by 200 picture with a 100 px blue square at x 100..199, y 50..149, saved as
            // lossless PNG so its colours decode unchanged.
            squareOnWhite(300, 200, 100, 50, 100).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.selectGalleryImage("file://" + photo.getPath());
        View panel = activity.findViewById(R.id.cut_out_panel);
        // The panel appears asynchronously, so this polls up to 1000 times, idling the main looper
        // and sleeping 10 ms each turn, which is about ten seconds at most.
        for (int i = 0; i < 1000 && panel.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.cut_out_done).performClick();
        ShadowLooper.idleMainLooper();

        // The square, scaled to 513 wide (171 px), plus 30 px of padding on each side.
        Bitmap cutOut = ((BitmapDrawable) ((e_2) activity.getStickerView().getStickers().get(0)).getDrawable()).getBitmap();
        // 300 to 513 is a factor of 1.71, so the 100 px square becomes 171 px, and 171 + 2 × 30 =
        // 231.
        assertEquals(231, cutOut.getWidth());
        // 115 is 30 px of padding plus 85, inside the square; (10, 10) lies in the top-left
        // padding, and x 220 lies past the square's right edge at 201.
        assertEquals(Color.BLUE, cutOut.getPixel(115, 115));
        assertEquals(Color.TRANSPARENT, cutOut.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, cutOut.getPixel(220, 115));
        // The new layer sits at position 0 with the my-stickers category, and its name is the
        // saved file's URI.
        assertEquals(StickersCategory.MY_STICKERS, activity.layersAdapter.categories.get(0));
        File[] saved = AppHelper.getStickersDir(activity).listFiles();
        // Exactly one file is in the stickers directory, so the cut-out is saved once.
        assertEquals(1, saved.length);
        assertEquals("file://" + saved[0].getPath(), activity.layersAdapter.names.get(0));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // The decoded file matches the sticker bitmap pixel for pixel.
            assertTrue(BitmapFactory.decodeStream(in).sameAs(cutOut));
        }
        // Then the background is chosen.
        assertTrue(activity.isPhotoChooserShowing());
        assertEquals(GalleryMode.BACKGROUND, activity.getGalleryMode());
    }

    @Test
    public void brushAddsToTheMaskAndEraserTakesFromIt() {
        Context context = RuntimeEnvironment.getApplication();
        // A green 200 by 100 source whose mask is white over x 100..159, y 20..79; the strokes
        // below run at x 40, left of that rectangle, and at x 130, inside it.
        SegmentationProcessor processor = processor(200, 100, 100, 20, 160, 80);
        BrushView brush = new BrushView(context);
        brush.setImageBitmap(processor.overlay);
        brush.setSegmentationProcessor(processor);
        // Shown at its own size, so view and picture pixels are the same.
        brush.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        brush.layout(0, 0, 200, 100);
        // Kept so the test can show that the brush stroke widens the crop.
        int stickerWidth = processor.stickerMask.getWidth();

        // Brush stroke at x 40, outside the masked rectangle. The mask turns white there but not
        // at x 10, the overlay there stops matching the source, and the sticker mask grows wider.
        stroke(brush, 40, 30, 70);
        assertEquals(Color.WHITE, processor.mask.getPixel(40, 50));
        assertEquals(Color.TRANSPARENT, processor.mask.getPixel(10, 50));
        assertNotEquals(processor.source.getPixel(40, 50), processor.overlay.getPixel(40, 50));
        assertTrue(processor.stickerMask.getWidth() > stickerWidth);
        assertEquals(processor.overlay, ((BitmapDrawable) brush.getDrawable()).getBitmap());

        // Eraser stroke at x 130, inside the rectangle. The mask clears there while x 155 stays
        // white, and the overlay shows the plain source colour again.
        brush.setCurrentMode(BrushView.BrushMode.ERASER);
        stroke(brush, 130, 30, 70);
        assertEquals(Color.TRANSPARENT, processor.mask.getPixel(130, 50));
        assertEquals(Color.WHITE, processor.mask.getPixel(155, 50));
        assertEquals(processor.source.getPixel(130, 50), processor.overlay.getPixel(130, 50));
        // Each stroke logs exactly one event for its mode: one draw and one erase.
        assertEquals(1, events("user_brush_draw"));
        assertEquals(1, events("user_brush_erase"));

        // A picture that is no bitmap has nothing to draw on: the stroke leaves the mask as it is.
        BrushView plain = new BrushView(context);
        plain.setImageDrawable(new ColorDrawable(Color.BLUE));
        plain.setSegmentationProcessor(processor);
        // This view gets layout only, no measure or bitmap; layout alone gives stroke a 200 by 100
        // frame.
        plain.layout(0, 0, 200, 100);
        // An immutable copy, taken before the stroke, for comparison afterwards.
        Bitmap mask = processor.mask.copy(Bitmap.Config.ARGB_8888, false);
        stroke(plain, 10, 30, 70);
        assertTrue(processor.mask.sameAs(mask));
    }

    @Test
    public void aPictureWithNothingOnItGivesAnEmptyMask() {
        // Loads the model from the app assets before segment is called.
        SegmentationProcessor.loadModel(RuntimeEnvironment.getApplication().getAssets());
        SegmentationProcessor processor = new SegmentationProcessor(RuntimeEnvironment.getApplication());
        processor.source = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        processor.source.eraseColor(Color.GRAY);

        processor.mask = processor.segment(processor.source, new ProgressReporter(null));
        processor.drawOverlay();
        processor.createStickerMask();

        // Nothing is found, so one not-found event is logged, the overlay equals the source, and
        // both masks are fully transparent at the full 120 by 80 size rather than cropped.
        assertEquals(1, events("model_not_found_on_image"));
        assertTrue(processor.overlay.sameAs(processor.source));
        Bitmap empty = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        assertTrue(processor.mask.sameAs(empty));
        assertTrue(processor.stickerMask.sameAs(empty));
    }

    @Test
    public void cutOutIsCroppedToTheMaskWithPadding() {
        // Content at x 50..89, y 40..69: 30 px of padding where it fits, the rest keeps to the picture.
        SegmentationProcessor inside = processor(200, 100, 50, 40, 90, 70);
        // Columns 50 − 30 = 20 to 89 + 30 = 119 give 100; rows 40 − 30 = 10 to 69 + 30 = 99 end
        // exactly on the picture's last row and give 90.
        assertEquals(100, inside.stickerMask.getWidth());
        assertEquals(90, inside.stickerMask.getHeight());
        // The content starts at (30, 30) in the crop; one pixel left or one pixel up is
        // transparent padding.
        assertEquals(Color.GREEN, inside.stickerMask.getPixel(30, 30));
        assertEquals(Color.TRANSPARENT, inside.stickerMask.getPixel(29, 30));
        assertEquals(Color.TRANSPARENT, inside.stickerMask.getPixel(30, 29));

        // Content near the top-left corner: no padding before it.
        SegmentationProcessor corner = processor(200, 100, 10, 0, 40, 20);
        // Columns run from 0 (10 − 30 clamped to the edge) to 39 + 30 = 69, giving 60; rows run
        // from 0 to 19 + 30 = 49, giving 50.
        assertEquals(60, corner.stickerMask.getWidth());
        assertEquals(50, corner.stickerMask.getHeight());
        assertEquals(Color.GREEN, corner.stickerMask.getPixel(0, 0));
    }
}
