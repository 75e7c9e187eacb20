/*
 * Holds up to three sticker strings in fixed slots that add fills in order, with size counting how
 * many adds succeeded; getStickers copies the non-null slots out in slot order.
 */
package com.dallarel.model;

import java.util.ArrayList;
import java.util.List;

public class StickersPreviewRow {
    public int size = 0;

    public String sticker1;
    public String sticker2;
    public String sticker3;

    /**
     * Fills the first null slot and increments size; once all three slots are set, further calls
     * change nothing, so size stops at 3.
     */
    public void add(String sticker) {
        if (sticker1 == null) {
            sticker1 = sticker;
            size++;
            return;
        }

        if (sticker2 == null) {
            sticker2 = sticker;
            size++;
            return;
        }

        if (sticker3 == null) {
            sticker3 = sticker;
            size++;
            return;
        }
    }

    public List<String> getStickers() {
        List<String> stickers = new ArrayList<>(size);
        if (sticker1 != null) {
            stickers.add(sticker1);
        }

        if (sticker2 != null) {
            stickers.add(sticker2);
        }
        if (sticker3 != null) {
            stickers.add(sticker3);
        }
        return stickers;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }
}
