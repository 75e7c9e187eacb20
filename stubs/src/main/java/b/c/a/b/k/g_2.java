// Stand-in for Universal Image Loader's QueueProcessingType under the shortened name the code uses:
// the order in which queued loading tasks run.
package b.c.a.b.k;

public enum g_2 {
    FIFO, LIFO
}
