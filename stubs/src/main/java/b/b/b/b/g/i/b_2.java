// Stand-in for Play Billing's BillingHelper under the shortened name the code uses: log lines and
// the result code and debug message of a billing service answer.
package b.b.b.b.g.i;

import android.os.Bundle;
import android.util.Log;

public class b_2 {
    private static final int ERROR = 6;

    public static void a(String tag, String message) {
        Log.v(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    public static int a(Bundle answer, String tag) {
        if (answer == null) {
            b(tag, "No answer from the billing service.");
            return ERROR;
        }
        return answer.getInt("RESPONSE_CODE", 0);
    }

    public static String b(Bundle answer, String tag) {
        return answer == null ? "" : answer.getString("DEBUG_MESSAGE", "");
    }
}
