// Stand-in for Play Billing's purchases-updated receiver under the shortened name the code uses:
// passes the result code of a PURCHASES_UPDATED broadcast to the purchases listener. Only the Play
// Store sends purchases, and there is none here, so no purchase is read.
package b.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class a0 extends BroadcastReceiver {
    public boolean b_4; // registered
    public final z c;

    public a0(z manager) {
        this.c = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        g_2.a_2 builder = g_2.a();
        builder.a = b.b.b.b.g.i.b_2.a(extras, "BillingBroadcastManager");
        builder.b = b.b.b.b.g.i.b_2.b(extras, "BillingBroadcastManager");
        c.a().a(builder.a(), null);
    }
}
