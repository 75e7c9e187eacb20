// Stand-in for Google Mobile Ads' UnifiedNativeAd (shortened name j_2) and its loaded-listener
// interface a_2: no ad is ever loaded here, so no native ad exists and the listener has nothing
// to be told.
package b.b.b.b.a.q;

public abstract class j_2 {

    public interface a_2 {
    }
}
