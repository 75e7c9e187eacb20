// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, with the shortened member names the
// code uses: there is no messaging server here, so topic subscriptions are written to the log and
// complete at once.
package com.google.firebase.messaging;

import android.util.Log;

import b.b.b.b.d.p.e_2;
import b.b.b.b.k.g_2;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging b() {
        return INSTANCE;
    }

    public g_2<Void> a(String topic) {
        Log.i(TAG, "Subscribed to topic " + topic);
        return e_2.forResult(null);
    }

    public g_2<Void> b(String topic) {
        Log.i(TAG, "Unsubscribed from topic " + topic);
        return e_2.forResult(null);
    }
}
