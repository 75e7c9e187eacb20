// Stand-in for Play Billing's BillingClientImpl under the shortened name the code uses, with the
// internals BillingManager and SkuDetailsTask reach into. There is no Play Store billing service
// here: BillingManager's connect finds none to bind and reports billing unavailable, the client
// never becomes ready, so no purchase query, SKU query or buy flow is ever started.
package b.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class d_2 extends c_2 {
    public int a;                // connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed
    public String b_4 = "3.0.3"; // library version sent to the store
    public final z d;
    public final Context e;
    public a_2 g;
    public boolean h, i, j, k, l, p; // subscriptions, subscription update, extra params, feature 4, API 9, pending purchases
    public String r;             // account name
    public ResultReceiver s;     // receives buy flow results; no buy flow runs here

    public d_2(boolean enablePendingPurchases, Context context, i_2 listener) {
        this.e = context;
        this.d = new z(context, listener);
        this.p = enablePendingPurchases;
    }

    public boolean a() {
        return a == 2;
    }

    // Hands a result to the purchases listener.
    public void a(g_2 result) {
        d.a().a(result, null);
    }

    // The result of a call that cannot be made: the client holds no service connection.
    public g_2 b() {
        return w.m;
    }

    public g_2 b(String skuType) {
        return b();
    }

    @Override
    public h_2.a_2 a(String skuType) {
        return new h_2.a_2(b(), null);
    }

    // Would run a call to the billing service; with no service nothing can start.
    public Future<?> a(Callable<?> call, long timeoutMillis, Runnable onTimeout) {
        return null;
    }

    public class a_2 implements ServiceConnection {
        private final e_2 listener;

        public a_2(e_2 listener, Object unused) {
            this.listener = listener;
        }

        // Whatever was bound does not speak the billing service's protocol here.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            d_2.this.a = 0;
            listener.a(w.c);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            d_2.this.a = 0;
        }
    }
}
