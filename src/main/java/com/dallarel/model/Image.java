package com.dallarel.model;

/**
 * One found image of a search answer: the preview shown in the results and the full picture.
 */
public class Image {
    public String name;
    public String thumbnailUrl;
    public String contentUrl;
}
