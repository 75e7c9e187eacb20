// Stand-in for Play Billing's BillingFlowParams under the shortened name the code uses: the
// fields BillingManager sets and the getters it reads them back through.
package b.a.a.a;

import java.util.ArrayList;

public class f_2 {
    public String a; // account id
    public String b; // obfuscated profile id
    public String c; // SKU to replace
    public String d; // purchase token of the SKU to replace
    public String e; // further account data, only checked for presence
    public int f;    // proration mode
    public ArrayList<j_2> g;
    public boolean h; // vr

    public f_2(Object unused) {
    }

    public String a() {
        return d;
    }

    public int b() {
        return f;
    }

    public boolean c() {
        return h;
    }

    public ArrayList<j_2> d() {
        return g;
    }

    public String e() {
        return a;
    }

    public String f() {
        return b;
    }
}
