// Stand-in for Google Mobile Ads' AdListener (shortened name b_2): the ad event callbacks, empty by
// default. No ad is ever loaded here, so nothing calls them.
package b.b.b.b.a;

public abstract class b_2 {

    /** The ad was closed. */
    public void a() {
    }

    /** The ad was opened. */
    public void e() {
    }
}
