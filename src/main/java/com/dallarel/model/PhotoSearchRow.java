package com.dallarel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most 6 search results, in the order added. Once full, further adds are dropped silently.
 */
public class PhotoSearchRow {
    public final List<Image> images = new ArrayList<>(6);

    public void add(Image item) {
        if (images.size() < 6) {
            images.add(item);
        }
    }

    public List<Image> getImages() {
        return images;
    }

    public boolean isEmpty() {
        return images.isEmpty();
    }

    public int size() {
        return images.size();
    }
}
