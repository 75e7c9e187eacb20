// Stand-in for Play Billing's BillingClientImpl under the shortened name the code uses, with the
// internals BillingManager and SkuDetailsTask reach into. There is no Play Store here: the client is
// connected from the start, with every feature the code checks, and answers in place of the store
// (no purchases, the SKU details of its own catalogue in b0, a buy flow that the user cancels), so
// nobody is ever paid.
package b.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class d_2 extends c_2 {
    public int a;                // connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed
    public String b_4 = "3.0.3"; // library version sent to the store
    public final z d;
    public final Context e;
    public a_2 g;
    public boolean h, i, j, k, l, p; // subscriptions, subscription update, extra params, feature 4, API 9, pending purchases
    public String r;             // account name
    // Receives the buy flow's result from ProxyBillingActivity and hands it to the purchases listener.
    public final ResultReceiver s = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            a(w.result(resultCode, b.b.b.b.g.i.b_2.b(resultData, "BillingClient")));
        }
    };

    public d_2(boolean enablePendingPurchases, Context context, i_2 listener) {
        this.e = context;
        this.d = new z(context, listener);
        this.p = enablePendingPurchases;
        this.a = 2;
        this.h = this.i = this.j = this.k = this.l = true;
    }

    public boolean a() {
        return a == 2;
    }

    // Hands a result to the purchases listener.
    public void a(g_2 result) {
        d.a().a(result, null);
    }

    // The result of a call that could not be started: the connection is gone.
    public g_2 b() {
        return w.m;
    }

    public g_2 b(String skuType) {
        return b();
    }

    // queryPurchases: nobody has bought anything.
    @Override
    public h_2.a_2 a(String skuType) {
        return new h_2.a_2(w.l, new ArrayList<h_2>());
    }

    // Runs a call to the store in place; it answers at once, so the timeout is never needed.
    public Future<?> a(Callable<?> call, long timeoutMillis, Runnable onTimeout) {
        FutureTask<?> task = new FutureTask<>(call);
        task.run();
        return task;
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
