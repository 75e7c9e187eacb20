/*
 * Holds the fixed product IDs for weekly and monthly Pro subscriptions, each in a trial and a sale
 * variant.
 */
package app.billing;

public class SubscriptionProducts {

    public static final String[] productIds = {
            "com.dallarel.pro.weekly.trial",
            "com.dallarel.pro.weekly.trial.sale",
            "com.dallarel.pro.monthly.trial",
            "com.dallarel.pro.monthly.trial.sale"
    };
}
