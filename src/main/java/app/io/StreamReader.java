/*
 * Reads a whole input stream as UTF-8 text and returns it, closing the stream afterwards; an
 * IOException is rethrown unchecked.
 */
package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class StreamReader {

    public Map<String, String> headers = new LinkedHashMap<>();

    public String readStream(InputStream stream) {
        try {
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;

            String line;
            StringBuilder text = new StringBuilder();

            try {
                inputStreamReader = new InputStreamReader(stream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);

                // readLine drops line terminators, so lines are joined with no separator: "a\nb"
                // comes back as "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    text.append(line);
                }

            } finally {
                // Closing runs in finally, so the stream is released even when reading throws.
                if (stream != null) {
                    stream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }

            return text.toString();
        } catch (IOException ex) {
            // sneakyThrow never returns normally; writing throw lets this path end without a
            // return value.
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
