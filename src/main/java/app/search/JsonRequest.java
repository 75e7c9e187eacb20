/*
 * Marker subclass of StreamReader that reads HTTP response bodies unchanged.
 */
package app.search;

import app.io.StreamReader;

public class JsonRequest extends StreamReader {

	public JsonRequest() {
		super();
	}

}
