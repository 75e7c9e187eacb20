// Stand-in for OkHttp's HttpUrl under the shortened name the code uses: hands on to java.net.URI.
package h;

import java.net.URI;

public final class s {
    private final URI uri;

    public s(String url) {
        this.uri = URI.create(url);
    }

    // encodedPath
    public String b() {
        return uri.getRawPath();
    }

    // encodedQuery, null when the URL has none
    public String d() {
        return uri.getRawQuery();
    }
}
