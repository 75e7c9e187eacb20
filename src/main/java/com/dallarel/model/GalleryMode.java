package com.dallarel.model;

/**
 * What the photo chooser picks a photo for: an object to cut out (SEGMENTATION) or a background.
 */
public enum GalleryMode {
    SEGMENTATION, BACKGROUND
}
