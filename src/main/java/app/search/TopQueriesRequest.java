/*
 * StreamReader subclass that ImageSearchTask uses for the top-queries POST.
 */
package app.search;

import app.io.StreamReader;

public class TopQueriesRequest extends StreamReader {
}
