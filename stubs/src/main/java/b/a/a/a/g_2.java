// Stand-in for Play Billing's BillingResult under the shortened name the code uses: a response code
// and a debug message, made through the nested builder.
package b.a.a.a;

public class g_2 {
    public int a;
    public String b;

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public int a;
        public String b;

        public g_2 a() {
            g_2 result = new g_2();
            result.a = a;
            result.b = b;
            return result;
        }
    }
}
