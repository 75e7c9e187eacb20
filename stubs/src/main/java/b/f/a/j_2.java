// Stand-in for Moshi's JsonAdapter under the shortened name the code uses: hands on to the real
// adapter.
package b.f.a;

import com.squareup.moshi.JsonAdapter;

import java.io.IOException;

public class j_2<T> {
    private final JsonAdapter<T> adapter;

    j_2(JsonAdapter<T> adapter) {
        this.adapter = adapter;
    }

    // fromJson
    public T a(String json) throws IOException {
        return adapter.fromJson(json);
    }

    // toJson
    public String a(T value) {
        return adapter.toJson(value);
    }
}
