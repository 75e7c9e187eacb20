package com.dallarel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most 6 gallery photo URIs, in the order added. Once full, further adds are dropped silently.
 */
public class PhotoGalleryRow {
    public final List<String> urls = new ArrayList<>(6);

    public void add(String item) {
        if (urls.size() < 6) {
            urls.add(item);
        }
    }

    public List<String> getUrls() {
        return urls;
    }

    public boolean isEmpty() {
        return urls.isEmpty();
    }

    public int size() {
        return urls.size();
    }
}
