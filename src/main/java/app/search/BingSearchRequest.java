package app.search;

import app.io.StreamReader;

/**
 * ImageSearchTask sends the subscription key as a header value.
 */
public class BingSearchRequest extends StreamReader {
    public final String subscriptionKey;
    public BingSearchRequest(final String subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
    }
}
