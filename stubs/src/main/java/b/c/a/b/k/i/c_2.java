// Stand-in for Universal Image Loader's LIFOLinkedBlockingDeque under the shortened name the code
// uses: UIL's own deque, which hands out the last queued task first.
package b.c.a.b.k.i;

import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;

public class c_2<E> extends LIFOLinkedBlockingDeque<E> {
}
