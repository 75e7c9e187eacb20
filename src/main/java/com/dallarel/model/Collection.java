package com.dallarel.model;

/**
 * One category card of the stickers shop: the category and its cover image URI.
 */
public class Collection {
    private final StickersCategory category;
    private final String coverSmall;

    public Collection(StickersCategory category, String coverSmall) {
        this.category = category;
        this.coverSmall = coverSmall;
    }

    public String getCoverSmall() {
        return coverSmall;
    }

    public StickersCategory getCategory() {
        return category;
    }
}
