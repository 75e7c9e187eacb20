// Stand-in for Play Billing's ProxyBillingActivity, which would show the store's buy screen: there
// is no store here, so the user leaves it without buying. It reports that the user cancelled
// (response 1, no purchases) to the client's result receiver and closes.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 1);
            result.putString("DEBUG_MESSAGE", "The user left the buy screen.");
            receiver.send(1, result);
        }
        finish();
    }
}
