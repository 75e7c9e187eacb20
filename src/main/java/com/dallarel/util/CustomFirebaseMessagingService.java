package com.dallarel.util;

import android.content.SharedPreferences;

/**
 * The promo push topic and the Pro flag kept for push handling. No messaging service runs here,
 * so only these statics remain.
 */
public class CustomFirebaseMessagingService {

    public static final String PRO_USER = "pro_user";

    public static String getTopic() {
        return "pro_promo";
    }

    public static void setProUser(boolean proUser, SharedPreferences preferences) {
        preferences.edit().putBoolean(PRO_USER, proUser).apply();
    }
}
