// Stand-in for GPUImage's GPUImageRenderer (the code reaches it only as the field b_2.a): there is
// no GL here, so it only keeps the picture and the filter it is given.
package f.a.a.a.a;

import android.graphics.Bitmap;

import f.a.a.a.a.e.f_2;

public class c_2 {

    public Bitmap bitmap;
    public f_2 filter;

    public c_2(f_2 filter) {
        this.filter = filter;
    }

    /** setImageBitmap. */
    public void a(Bitmap bitmap, boolean recycle) {
        this.bitmap = bitmap;
    }

    /** setFilter. */
    public void a(f_2 filter) {
        this.filter = filter;
    }
}
