// Stand-in for GPUImage's GPUImage (shortened name b_2): there is no GL here, so nothing is
// rendered; a(Bitmap, boolean) (getBitmapWithFilterApplied) returns a copy of the input picture.
package f.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

import f.a.a.a.a.e.f_2;

public class b_2 {

    /** The renderer. */
    public final c_2 a;
    /** The filter. */
    public f_2 e;
    /** The current picture. */
    public Bitmap f_3;

    public b_2(Context context) {
        e = new f_2();
        a = new c_2(e);
    }

    /** Requests a redraw; there is no surface here, so there is nothing to redraw. */
    public void a() {
    }

    /** Returns the picture with the filter applied: without GL, an unchanged copy of it. */
    public Bitmap a(Bitmap bitmap, boolean recycle) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }
}
