package com.dallarel.model;

/**
 * One card of the Pro screens' carousel: a drawable and its caption.
 */
public class ProCard {
    private final int imageUrl;
    private final String text;

    public ProCard(int imageUrl, String text) {
        this.imageUrl = imageUrl;
        this.text = text;
    }

    /**
     * The drawable id, loaded as "drawable://" + id.
     */
    public int getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }
}
