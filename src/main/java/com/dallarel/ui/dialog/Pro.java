/*
 * A full-screen paywall dialog. It shows a horizontally scrolling list of feature cards, links to
 * the terms, privacy and unsubscribe pages, and a continue button that starts a subscription
 * purchase. If the purchase product is already known when the dialog is built, the trial price
 * text is filled in right away. Otherwise a PriceLoadingTask polls billing in the background and
 * fills the same views once prices arrive. Back and close either hand off to the follow-up offer
 * through the activity or dismiss the dialog. Both also cancel the shared currentPriceLoadingTask.
 */
package com.dallarel.ui.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.gallery.ProCardsProvider;
import app.main.AdManager;
import app.stickers.task.MainScreenActions;
import app.stickers.ui.ProCardAdapter;
import app.ui.ProFeature;
import app.ui.RemoteConfig;
import app.ui.WrapAroundScrollListener;
import app.util.AppHelper;

import b.a.a.a.j_2;
import app.analytics.AnalyticsLogger;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.util.SpeedyLinearLayoutManager;

import java.lang.ref.WeakReference;

public class Pro extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Polls billing on a worker thread until the sku details map is non-empty or the task is
     * cancelled, then fills in the price views on the main thread. It holds the dialog's root view
     * only through a WeakReference so that a closed dialog can be collected. Every entry point
     * re-reads the reference and returns early when it is null.
     */
    public static class PriceLoadingTask extends AsyncTask<Void, Void, Void> {


        public static final String ASYNC_TAG = "ASYNC";

        public PriceLoadingTask(WeakReference<View> reference) {
            this.reference = reference;
        }

        public WeakReference<View> reference;

        @Override
        public Void doInBackground(Void... unused) {
            // If the view was collected before the work began, nothing is polled. onPostExecute
            // will then see null too and do nothing.
            View view = reference.get();
            if (view == null) return null;
            AdManager adManager = AdManager.getInstance(view.getContext());
            RemoteConfig config = AdManager.getInstance(view.getContext()).remoteConfig;
            BillingManager bManager = adManager.purchaseManager;

            // Start time, so the final log reports the total wait in milliseconds.
            final long now = System.currentTimeMillis();

            // Counts queries sent to the server, not loop rounds: it grows only in the branch that
            // calls querySubscriptions.
            int counter = 0;
            // Poll until prices arrive, re-querying the server every priceRetryWaitCount rounds
            while (bManager.skuDetailsMap.size() == 0 && !isCancelled()) {

                Log.e(ASYNC_TAG, "prices are empty, trying to load from server");

                // Trace with priceRetryWaitCount 3: in the first round counter is 0 and 0 % 3 ==
                // 0, so when billing is not ready and clientReady is false a query goes out and
                // counter becomes 1. Later rounds have 1 % 3 != 0 and take the sleeping branch.
                if (!bManager.isReady() && counter % config.priceRetryWaitCount == 0) {

                    Log.e(ASYNC_TAG, "billing is not initialized ...");
                    if (!bManager.clientReady) {
                        Log.e(ASYNC_TAG, "inventory is not initialized, will execute query to server ...");
                        final long startTime = System.currentTimeMillis();
                        bManager.clientReady = false;
                        // The callback only logs the elapsed time. The loop learns that prices
                        // arrived by re-checking skuDetailsMap.size() on each round.
                        bManager.querySubscriptions(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(ASYNC_TAG, "load from server " + (System.currentTimeMillis() - startTime));
                            }
                        });
                        counter++;
                    }
                } else {
                    Log.i(ASYNC_TAG, "inventory initialized, load sku prices ...");
                    Log.i(ASYNC_TAG, "query is in progress, waiting for ...");
                    try {
                        // cancel(true) interrupts this sleep. The exception is swallowed, and the
                        // loop's isCancelled() check then ends the loop.
                        Thread.sleep(config.priceRetryWaitMillis);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            Log.i(ASYNC_TAG, "init time for billing is " + (System.currentTimeMillis() - now));
            return null;
        }

        @Override
        public void onPostExecute(Void i) {
            // Runs on the main thread, so views can be touched here. The emptiness check is needed
            // because the loop also exits on cancellation while the map is still empty.
            View view = reference.get();
            if (view == null) return;
            AdManager adManager = AdManager.getInstance(view.getContext());
            BillingManager bManager = adManager.purchaseManager;
            if (isCancelled() || bManager.skuDetailsMap.size() == 0) {
                Log.e(ASYNC_TAG, "reload price task is canceled ...");
            } else {
                Log.i(ASYNC_TAG, "reload task is finished, prices are ready ...");
                View v = reference.get();
                if (v != null) {
                    setSkuPricesInTextView(v);
                }
            }
        }

        /**
         * Repeats the price setup from onCreateDialog's non-null branch, so changes to one must be
         * mirrored in the other. The continue button is made visible even when no purchase product
         * is found. The view's context must be a MainActivity, or the cast fails.
         */
        private void setSkuPricesInTextView(View view) {

            j_2 details = AdManager.getInstance(view.getContext()).getPurchaseProduct();
            TextView title = view.findViewById(R.id.pro_dialog_price);
            if (details != null) {
                AppHelper.showProTrialText(title, (MainActivity) view.getContext());
                Button b = view.findViewById(R.id.pro_continue);
                b.setText(R.string.pro_continue);

                TextView cont = view.findViewById(R.id.pro_3_days_text);
                cont.setText(view.getResources().getString(R.string.startup_purchase_window_continue_3));

                if (AdManager.getInstance(view.getContext()).isDiscountActive()) {
                    TextView textView = view.findViewById(R.id.pro_dialog_sale);
                    textView.setText(view.getResources().getString(R.string.pro_discount_50));
                    textView.setVisibility(View.VISIBLE);
                }

            }
            view.findViewById(R.id.pro_continue).setVisibility(View.VISIBLE);
        }
    }

    public static void openProOver(Pro proDialog) {
        proDialog.showProOver();
    }

    /**
     * Does nothing unless the fragment is attached and a purchase product exists. The showAds flag
     * is passed on to the activity's follow-up dialog.
     */
    private void showProOver() {
        if (getActivity() != null && AdManager.getInstance(getActivity()).getPurchaseProduct() != null) {
            ((MainActivity) getActivity()).showProOverDialog(showAds);
        }
    }

    /**
     * Notified from onDismiss, however the dialog was closed.
     */
    public MainScreenActions galleryAdListener;
    public static final String PRICE_PLACEHOLDER = "%1$s";
    public ProFeature outgoing;
    /**
     * Set only when prices were missing at dialog creation, so it may be null. Back and close
     * cancel it.
     */
    public PriceLoadingTask currentPriceLoadingTask;
    public boolean showAds = false;

    public ProFeature getOutgoing() {
        return outgoing;
    }

    /**
     * The no-arg form exists for fragment recreation and leaves outgoing null. onCreate then
     * dismisses such restored instances.
     */
    public Pro() {
    }

    public Pro(ProFeature outgoing) {
        this.outgoing = outgoing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is closed at once, because outgoing, the listener and the task are
        // plain fields that the bundle does not carry.
        if (savedInstanceState != null) {
            dismiss();
        }
        setStyle(STYLE_NORMAL, R.style.Pro);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // Custom back handling. Analytics is logged first, so presses that proBackDisabled later
        // swallows are still counted.
        final Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (getActivity() != null) {
                    AnalyticsLogger.logEvent(((MainActivity) getActivity()), "pro_dialog_back_click");
                }

                // With proBackDisabled set, back is swallowed entirely and the price task
                // keeps running.
                if (getActivity() != null && ((MainActivity) getActivity()).getAppConfig() != null && ((MainActivity) getActivity()).getAppConfig().proBackDisabled) {
                    return;
                }

                // When proOverEnabled is on and a product exists, back opens the follow-up offer
                // instead of closing.
                if (getActivity() != null && ((MainActivity) getActivity()).getAppConfig() != null &&
                        ((MainActivity) getActivity()).getAppConfig().proOverEnabled && AdManager.getInstance(getActivity()).getPurchaseProduct() != null) {
                    // The Pro dialog is not dismissed in this path. ProOver calls the activity's
                    // dismissProDialog when it is itself dismissed.
                    openProOver(Pro.this);
                } else {
                    // dismissAllowingStateLoss avoids an exception if state was already saved.
                    // super.onBackPressed then lets the Dialog cancel itself.
                    dismissAllowingStateLoss();
                    super.onBackPressed();
                }
                // Runs after either branch, so price loading stops even when the dialog stays open
                // for the follow-up offer.
                if (currentPriceLoadingTask != null) {
                    currentPriceLoadingTask.cancel(true);
                }

            }
        };

        // Inflated without a parent. The window size is set explicitly below instead.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.pro, null);
        RecyclerView recyclerView = view.findViewById(R.id.pro_cards);
        recyclerView.setHasFixedSize(true);
        // Cards scroll horizontally, and the adapter gets its cards from ProCardsProvider built
        // against the activity.
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ProCardsProvider provider = new ProCardsProvider();
        ProCardAdapter adapter = new ProCardAdapter(provider.buildProCards(((MainActivity) getActivity())));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new WrapAroundScrollListener());

        final View exitView = view.findViewById(R.id.pro_close);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as back press, but without analytics and without the
                // proBackDisabled check, so the close button is never blocked.
                if (getActivity() != null && ((MainActivity) getActivity()).getAppConfig() != null &&
                        ((MainActivity) getActivity()).getAppConfig().proOverEnabled && AdManager.getInstance(getActivity()).getPurchaseProduct() != null) {
                    openProOver(Pro.this);
                } else {
                    dismissAllowingStateLoss();
                }
                if (currentPriceLoadingTask != null) {
                    currentPriceLoadingTask.cancel(true);
                }
            }
        });

        final View openTermsView = view.findViewById(R.id.pro_terms);
        openTermsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).openTermsPage();
                }
            }
        });

        final View openPrivacyView = view.findViewById(R.id.pro_privacy);
        openPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).openPrivacyPolicy();
                }
            }
        });
        final View howToUnsubscribe = view.findViewById(R.id.pro_how_unsubscribe);
        howToUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).openUnsubscribePage();
                }
            }
        });

        Button continueButton = view.findViewById(R.id.pro_continue);


        final BillingManager billingManager = AdManager.getInstance(view.getContext()).purchaseManager;
        j_2 details = AdManager.getInstance(view.getContext()).getPurchaseProduct();
        TextView title = view.findViewById(R.id.pro_dialog_price);
        // A known purchase product means prices are ready. The view gets the trial text, the
        // continue label, the three-day text, and the sale badge only while a discount is active.
        if (details != null) {
            AppHelper.showProTrialText(title, (MainActivity) getActivity());
            continueButton.setText(R.string.pro_continue);

            TextView cont = view.findViewById(R.id.pro_3_days_text);
            cont.setText(view.getResources().getString(R.string.startup_purchase_window_continue_3));

            if (AdManager.getInstance(view.getContext()).isDiscountActive()) {
                TextView textView = view.findViewById(R.id.pro_dialog_sale);
                textView.setText(view.getResources().getString(R.string.pro_discount_50));
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            // outgoing.name() is called here, so a dialog built with the no-arg constructor must
            // not reach this branch. The event records which feature led to the empty-price case.
            Bundle bundle = new Bundle();
            bundle.putString("outgoing", outgoing.name());
            AdManager.getInstance(getActivity()).analytics.logEvent("price_empty_use_retry", bundle);
            // The root view is passed weakly, and the task later writes into the same views by id.
            currentPriceLoadingTask = new PriceLoadingTask(new WeakReference<View>(view));
            currentPriceLoadingTask.execute();
        }


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored while no purchase product is known, for example while the
                // price task is still running.
                if (AdManager.getInstance(view.getContext()).getPurchaseProduct() != null) {
                    // The product id depends on two flags. Ads not allowed picks a monthly trial,
                    // ads allowed a weekly one, and an active discount picks the ".sale" variant.
                    // For example, ads allowed with no discount launches the weekly trial id.
                    if (!AdManager.getInstance(view.getContext()).isAdsAllowed()) {
                        if (AdManager.getInstance(view.getContext()).isDiscountActive()) {
                            billingManager.launchPurchaseFlow(getActivity(), "com.dallarel.pro.monthly.trial.sale");
                        } else {
                            billingManager.launchPurchaseFlow(getActivity(), "com.dallarel.pro.monthly.trial");
                        }
                    } else {
                        if (AdManager.getInstance(view.getContext()).isDiscountActive()) {
                            billingManager.launchPurchaseFlow(getActivity(), "com.dallarel.pro.weekly.trial.sale");
                        } else {
                            billingManager.launchPurchaseFlow(getActivity(), "com.dallarel.pro.weekly.trial");
                        }
                    }

                    AdManager.getInstance(getActivity()).analytics.logEvent("buy_yearly_click", new Bundle());
                }
            }
        });


        // The Android framework requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent background plus MATCH_PARENT in both directions lets the layout fill the
        // screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Registers this fragment so that onShow starts the button animation and the close
        // countdown.
        dialog.setOnShowListener(this);
        AppHelper.applyFullscreenFlags(dialog, (MainActivity) getActivity());
        return dialog;
    }

    public void setGalleryAdListener(MainScreenActions adListener) {
        this.galleryAdListener = adListener;
    }


    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // commitAllowingStateLoss is used here instead of commit
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            // The failure is reported to Crashlytics instead of thrown, and the dialog is then not
            // shown.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (galleryAdListener != null) {
            galleryAdListener.onProDialogDismissed();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Both checks are needed because the activity and the dialog window are read here. The
        // continue button is animated and the activity counts down on the close timer view.
        if (getActivity() != null && getDialog() != null) {
            ((MainActivity) getActivity()).proButtonAnimation(getDialog().findViewById(R.id.pro_continue));
            ((MainActivity) getActivity()).startCountdown((TextView) getDialog().findViewById(R.id.pro_close_timer));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the full-screen size and the slide window animation again on every start.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
