package app.ui;

import f.a.a.a.a.e.q;
import f.a.a.a.a.e.r;
import f.a.a.a.a.e.s;
import f.a.a.a.a.e.t;
import f.a.a.a.a.e.u;
import f.a.a.a.a.e.v;
import f.a.a.a.a.e.x;
import f.a.a.a.a.e.y;
import f.a.a.a.a.e.z;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter list shown in the order added. With forSticker true it holds 10 entries, with false 18.
 */
public class EffectPipeline {
    public List<f.a.a.a.a.e.f_2> effects = new ArrayList<>();

    /**
     * Indexes shift between modes. For example, glColorBalanceFilter sits at index 4 when
     * forSticker is true and at index 8 when false. Code that picks a filter by position must
     * know which mode built the list.
     */
    public EffectPipeline(boolean forSticker) {
        effects.add(new f.a.a.a.a.e.f_2());
        effects.add(new f.a.a.a.a.e.m());
        effects.add(new y());
        CircleFilter glCircleFilter = new CircleFilter();
        glCircleFilter.radius = 40.0f;
        glCircleFilter.a(glCircleFilter.radiusLocation, glCircleFilter.radius);
        effects.add(glCircleFilter);
        // Each forSticker check only adds to the list. Filters are built and configured in both
        // modes.
        if (!forSticker) {
            effects.add(new x());
            effects.add(new f.a.a.a.a.e.n());
        }
        f.a.a.a.a.e.c_2 sweetSpotGlFilter = new f.a.a.a.a.e.c_2();
        sweetSpotGlFilter.a(0.005f);
        sweetSpotGlFilter.m = 0.003f;
        sweetSpotGlFilter.a(sweetSpotGlFilter.n, sweetSpotGlFilter.m);
        if (!forSticker) {
            effects.add(sweetSpotGlFilter);
            effects.add(new t());
        }
        f.a.a.a.a.e.d_2 glColorBalanceFilter = new f.a.a.a.a.e.d_2();
        glColorBalanceFilter.b(10.0f);
        effects.add(glColorBalanceFilter);
        r glDuotoneFilter = new r();
        glDuotoneFilter.l = 6.0f;
        glDuotoneFilter.a(glDuotoneFilter.k, glDuotoneFilter.l);
        effects.add(glDuotoneFilter);
        f.a.a.a.a.e.o glPosterize = new f.a.a.a.a.e.o();
        glPosterize.k = 5;
        glPosterize.a(new f.a.a.a.a.e.e_2(glPosterize, glPosterize.l, 5));
        if (!forSticker) {
            effects.add(glPosterize);
        }
        f.a.a.a.a.e.p glPixelateFilter = new f.a.a.a.a.e.p();
        glPixelateFilter.l = 6.0f;
        glPixelateFilter.a(glPixelateFilter.k, glPixelateFilter.l);
        effects.add(glPixelateFilter);
        u glRGBFilter = new u();
        glRGBFilter.a(0.8f);
        glRGBFilter.c(0.4f);
        glRGBFilter.b(14.0f);
        effects.add(glRGBFilter);
        effects.add(new f.a.a.a.a.e.b_2());
        f.a.a.a.a.e.j_2 bulgeDistortion = new z();
        ((f.a.a.a.a.e.a_2) bulgeDistortion.k.get(1)).a(1.3f);
        if (!forSticker) {
            effects.add(bulgeDistortion);
        }
        f.a.a.a.a.e.j_2 bulgeDistortion2 = new v();
        ((f.a.a.a.a.e.a_2) bulgeDistortion2.k.get(1)).a(2.0f);
        if (!forSticker) {
            effects.add(bulgeDistortion2);
        }
        q glMonochromeFilter = new q();
        glMonochromeFilter.m = 11.0f;
        glMonochromeFilter.a(glMonochromeFilter.n, glMonochromeFilter.m);
        if (!forSticker) {
            effects.add(glMonochromeFilter);
        }
        s glRedScaleFilter = new s();
        glRedScaleFilter.k = 10.0f;
        glRedScaleFilter.a(glRedScaleFilter.n, 10.0f);
        effects.add(glRedScaleFilter);
    }
}
