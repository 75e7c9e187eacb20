// Stand-in for TensorFlow Mobile's TensorFlowInferenceInterface: no model is run and no model file
// is needed. run() labels the fed RGB picture by one plain rule: a pixel whose colour is far from
// the picture's average border colour gets the person class (15), any other pixel background (0).
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.util.HashMap;
import java.util.Map;

public class TensorFlowInferenceInterface {

    /** The class index of a person (as in the Pascal VOC labels). */
    private static final int PERSON = 15;
    /** Colour distance (RGB, Euclidean) from the border colour above which a pixel is a person. */
    private static final int THRESHOLD = 60;

    private final Map<String, byte[]> inputs = new HashMap<>();
    private final Map<String, long[]> inputDims = new HashMap<>();
    private final Map<String, int[]> outputs = new HashMap<>();

    public TensorFlowInferenceInterface(AssetManager assets, String modelFile) {
    }

    /** Feeds a picture as bytes R, G, B per pixel, with dims {1, height, width, 3}. */
    public void feed(String inputName, byte[] src, long... dims) {
        inputs.put(inputName, src);
        inputDims.put(inputName, dims);
    }

    /** Labels each fed picture; every named output holds the labels of the last one. */
    public void run(String[] outputNames, boolean enableStats) {
        for (Map.Entry<String, byte[]> input : inputs.entrySet()) {
            long[] dims = inputDims.get(input.getKey());
            int[] labels = label(input.getValue(), (int) dims[1], (int) dims[2]);
            for (String outputName : outputNames) {
                outputs.put(outputName, labels);
            }
        }
    }

    public void fetch(String outputName, int[] dst) {
        int[] labels = outputs.get(outputName);
        System.arraycopy(labels, 0, dst, 0, Math.min(labels.length, dst.length));
    }

    private static int[] label(byte[] rgb, int height, int width) {
        // Average colour of the pixels on the picture's edge.
        long[] sum = new long[3];
        int borderPixels = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y == 0 || x == 0 || y == height - 1 || x == width - 1) {
                    for (int c = 0; c < 3; c++) {
                        sum[c] += rgb[(y * width + x) * 3 + c] & 0xFF;
                    }
                    borderPixels++;
                }
            }
        }
        int[] labels = new int[width * height];
        for (int i = 0; i < labels.length; i++) {
            long distance = 0;
            for (int c = 0; c < 3; c++) {
                long d = (rgb[i * 3 + c] & 0xFF) - sum[c] / borderPixels;
                distance += d * d;
            }
            labels[i] = distance > (long) THRESHOLD * THRESHOLD ? PERSON : 0;
        }
        return labels;
    }
}
