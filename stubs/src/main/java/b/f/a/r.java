// Stand-in for Moshi (com.squareup.moshi.Moshi) under the shortened name the code uses: hands on to
// the real Moshi.
package b.f.a;

import com.squareup.moshi.Moshi;

public class r {
    private final Moshi moshi;

    public r(a_2 builder) {
        this.moshi = builder.builder.build();
    }

    // adapter
    public <T> j_2<T> a(Class<T> type) {
        return new j_2<>(moshi.adapter(type));
    }

    // Moshi.Builder
    public static class a_2 {
        final Moshi.Builder builder = new Moshi.Builder();
    }
}
