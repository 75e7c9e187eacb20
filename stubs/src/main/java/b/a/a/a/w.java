// Stand-in for Play Billing's table of fixed results under the shortened name the code uses; each
// result carries the response code that its use in BillingManager and SkuDetailsTask names.
package b.a.a.a;

import android.os.Bundle;

public class w {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int DEVELOPER_ERROR = 5;
    static final int FEATURE_NOT_SUPPORTED = -2;
    static final int SERVICE_DISCONNECTED = -1;
    static final int SERVICE_TIMEOUT = -3;

    // acknowledge on a client without that feature
    public static final g_2 b_4 = result(FEATURE_NOT_SUPPORTED, "Client does not support acknowledging purchases.");
    // no billing service on the device
    public static final g_2 c = result(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    // connect while already connecting
    public static final g_2 d = result(DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.");
    public static final g_2 f = result(DEVELOPER_ERROR, "SKU list is empty.");
    public static final g_2 g = result(DEVELOPER_ERROR, "SKU type is empty.");
    public static final g_2 h = result(FEATURE_NOT_SUPPORTED, "Client does not support extra params.");
    public static final g_2 i = result(FEATURE_NOT_SUPPORTED, "Client does not support the feature.");
    public static final g_2 j = result(DEVELOPER_ERROR, "Invalid purchase token.");
    public static final g_2 l = result(OK, "");
    public static final g_2 m = result(SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final g_2 n = result(SERVICE_TIMEOUT, "Timeout communicating with service.");
    public static final g_2 o = result(FEATURE_NOT_SUPPORTED, "Client does not support subscriptions.");
    public static final g_2 p = result(FEATURE_NOT_SUPPORTED, "Client does not support subscription update.");
    public static final g_2 q = result(DEVELOPER_ERROR, "Unknown feature.");

    static g_2 result(int code, String message) {
        g_2.a_2 builder = g_2.a();
        builder.a = code;
        builder.b = message;
        return builder.a();
    }

    // A service answer carrying the result.
    static Bundle bundle(g_2 result) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", result.a);
        bundle.putString("DEBUG_MESSAGE", result.b);
        return bundle;
    }
}
