package app.segmentation;

public class ProgressReporter implements SegmentationProcessor.ProgressCallback {
    //This class can be used to notify the user of the progress

    public ProgressReporter(SegmentationProcessor.SegmentTask task) {
    }

    /**
     * Ignores the value; segment() reports 23 once inference has finished.
     */
    public void reportProgress(int percent) {
        // no-op
    }
}
