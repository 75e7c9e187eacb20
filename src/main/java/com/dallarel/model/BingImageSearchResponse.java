package com.dallarel.model;

import java.util.List;

/**
 * An image search answer: the found images in value, or errors. Field names are the JSON keys;
 * other keys of the answer are ignored.
 */
public class BingImageSearchResponse {
    public List<Image> value;
    public List<Error> errors;
}
