// Stand-in for Play Core's ReviewManager under the shortened name the code uses: launching the
// review flow fails, since there is no Play Store review screen here.
package b.b.b.d.a.e;

import android.app.Activity;

import b.b.b.d.a.g.m;
import b.b.b.d.a.g.p;

import com.google.android.play.core.review.ReviewInfo;

public class c_2 {
    public final g_2 a;

    public c_2(g_2 service) {
        this.a = service;
    }

    public p<Void> a(Activity activity, ReviewInfo reviewInfo) {
        m<Void> source = new m<>();
        source.setException(new IllegalStateException("In-app review flow is not available"));
        return source.a;
    }
}
