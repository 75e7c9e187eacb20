package com.dallarel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most 3 shop collections, in the order added. Once full, further adds are dropped silently.
 */
public class CollectionRow {
    public final List<Collection> collections = new ArrayList<>(3);

    public void add(Collection item) {
        if (collections.size() < 3) {
            collections.add(item);
        }
    }

    public List<Collection> getCollections() {
        return collections;
    }

    public boolean isEmpty() {
        return collections.isEmpty();
    }

    public int size() {
        return collections.size();
    }
}
