package app.search;

import app.io.StreamReader;

/**
 * ImageSearchTask passes the search source as query and sends it as a header value.
 */
public class BingSearchRequest extends StreamReader {
    public final String query;
    public BingSearchRequest(final String query) {
        this.query = query;
    }
}
