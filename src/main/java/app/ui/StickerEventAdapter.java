/*
 * Implements the five StickerView.b_2 sticker callbacks with empty bodies, so no sticker event
 * leads to any action here. The controller argument is not kept.
 */
package app.ui;

import com.xiaopo.flying.sticker.StickerView;

public class StickerEventAdapter implements StickerView.b_2 {
    public final StickerController.StickerActionListener callback;

    public StickerEventAdapter(StickerController controller, StickerController.StickerActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void a(b.g.a.a.h_2 sticker) {}

    @Override
    public void b(b.g.a.a.h_2 sticker) {}

    @Override
    public void c(b.g.a.a.h_2 sticker) {}

    @Override
    public void d(b.g.a.a.h_2 sticker) {}

    @Override
    public void e(b.g.a.a.h_2 sticker) {}
}
