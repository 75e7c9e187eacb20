// Stand-in for Universal Image Loader's FailReason under the shortened name the code uses: carries
// the type and cause of UIL's own FailReason.
package b.c.a.b.k;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 extends FailReason {

    public b_2(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
