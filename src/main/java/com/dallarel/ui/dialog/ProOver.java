/*
 * A follow-up subscription offer that the paywall opens from back or close. It rebuilds the same
 * card carousel and legal links, shows the subscription description and a promo line built from a
 * config counter, and picks header image and button text from config flags. The buy button
 * launches the purchase with the same product-id rules as the paywall. Close and back dismiss it,
 * and any dismissal asks the activity to close the paywall and intro dialogs too.
 */
package com.dallarel.ui.dialog;

import androidx.fragment.app.DialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.gallery.ProCardsProvider;
import app.main.AdManager;
import app.stickers.ui.ProCardAdapter;
import app.ui.WrapAroundScrollListener;
import app.util.AppHelper;

import app.analytics.AnalyticsLogger;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.util.SpeedyLinearLayoutManager;

import java.text.DecimalFormat;

public class ProOver extends DialogFragment implements DialogInterface.OnShowListener {

  /**
   * Set through setShowAds and not read inside this class.
   */
  public boolean showAds = false;

  /**
   * Static entry point used by both the close button and back. It just dismisses.
   */
  public static void dismissProOver(ProOver proOverDialog) {
    proOverDialog.showAdsAndClose();
  }

  /**
   * Called from onDismiss, so every way this dialog closes also asks the activity to close the
   * paywall and the intro dialog. When detached, nothing is closed.
   */
  private void closePro() {
    if (getActivity() != null) {
      ((MainActivity) getActivity()).dismissProDialog();
      ((MainActivity) getActivity()).dismissIntroDialog();
    }
  }

  private void showAdsAndClose() {
    dismissAllowingStateLoss();
  }


  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // A restored instance is closed at once, as in the paywall.
    if (savedInstanceState != null) {
      dismiss();
    }
    setStyle(STYLE_NORMAL, R.style.SubscribeWarning);
  }

  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    final View view =
        getActivity().getLayoutInflater().inflate(R.layout.pro_over, null);
    RecyclerView recyclerView = view.findViewById(R.id.pro_cards);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    ProCardsProvider provider = new ProCardsProvider();
    ProCardAdapter adapter = new ProCardAdapter(provider.buildProCards(((MainActivity) getActivity())));
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new WrapAroundScrollListener());

    final View exitView = view.findViewById(R.id.pro_close);
    exitView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissProOver(ProOver.this);
      }
    });

    final View openTermsView = view.findViewById(R.id.pro_terms);
    openTermsView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (getActivity() != null) {
          ((MainActivity) getActivity()).openTermsPage();
        }
      }
    });

    final View openPrivacyView = view.findViewById(R.id.pro_privacy);
    openPrivacyView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (getActivity() != null) {
          ((MainActivity) getActivity()).openPrivacyPolicy();
        }
      }
    });

    final View howToUnsubscribe = view.findViewById(R.id.pro_how_unsubscribe);
    howToUnsubscribe.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (getActivity() != null) {
          ((MainActivity) getActivity()).openUnsubscribePage();
        }
      }
    });

    // AppHelper writes the subscription description into this view using the activity.
    TextView priceText = view.findViewById(R.id.full_subscribe_price);
    AppHelper.showProSubscribeDesc(priceText, (MainActivity) getActivity());


    final TextView textView = view.findViewById(R.id.pro_over_text);
    // "#,###" adds grouping separators in the default locale. For example, 12500 becomes "12,500"
    // in an English locale, and the result is inserted into the pro_over_promo string.
    DecimalFormat formatter = new DecimalFormat("#,###");

    final View proOverStart = view.findViewById(R.id.subscribe_over_start);
    proOverStart.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        BillingManager billingManager = AdManager.getInstance(view.getContext()).purchaseManager;
        // Not ads-allowed picks monthly and ads-allowed picks weekly, with ".sale" added while a
        // discount is active. The dialog stays open after the launch.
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
        // The click is logged after the purchase flow is launched.
        AnalyticsLogger.logEvent(((MainActivity) getActivity()) ,"pro_over_buy_click");
      }
    });
    // getAppConfig() is read without a null check here, so the config must be loaded before this
    // dialog is built.
    String counter = formatter.format(((MainActivity) getActivity()).getAppConfig().proOverCounter);
    textView.setText(getActivity().getResources().getString(R.string.pro_over_promo, counter));

    // proOverLotRacialImage swaps the header image. Otherwise the layout's default image stays.
    if (((MainActivity) getActivity()).getAppConfig().proOverLotRacialImage) {

    ImageView imageView = view.findViewById(R.id.pro_over_image);
       imageView.setImageResource(R.drawable.pro_over_racial);
    }


    final TextView fastSubscribe = view.findViewById(R.id.fast_subscribe_subscribe);
    // tryFreeEnabled picks pro_free over pro_free_and_subscribe.
    if (((MainActivity) getActivity()).getAppConfig().tryFreeEnabled) {
      fastSubscribe.setText(((MainActivity) getActivity()).getResources().getString(R.string.pro_free));
    } else {

      fastSubscribe.setText(((MainActivity) getActivity()).getResources().getString(R.string.pro_free_and_subscribe));
    }

    // The analytics event shares its name with the paywall's back event.
    Dialog dialog = new Dialog(getActivity()) {
      @Override public void onBackPressed() {

        if (getActivity() != null) {
          AnalyticsLogger.logEvent(((MainActivity) getActivity()) ,"pro_dialog_back_click");
        }
       // proBackDisabled blocks only back. The close button still dismisses.
       if (getActivity() != null && ((MainActivity) getActivity()).getAppConfig() != null &&
            ((MainActivity) getActivity()).getAppConfig().proBackDisabled) {

         return;
        }

        // Dismissing triggers onDismiss, which also closes the paywall through the activity.
        dismissProOver(ProOver.this);
      }
    };
    // Outside touches are ignored, so only close, buy or back act.
    dialog.setCanceledOnTouchOutside(false);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Full width with wrapped height, centred by the gravity below.
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.setOnShowListener(this);
    AppHelper.applyFullscreenFlags(dialog, (MainActivity) getActivity());
    return dialog;
  }


  public void setShowAds(boolean showAds) {
    this.showAds = showAds;
  }

  /**
   * Replaces the default dismissal handling with closePro.
   */
  @Override public void onDismiss(DialogInterface dialog) {
    closePro();
  }

  /**
   * Only the buy button is animated. No countdown is started here.
   */
  @Override public void onShow(DialogInterface dialog) {
    if (getActivity() != null && getDialog() != null) {
      ((MainActivity) getActivity()).proButtonAnimation(getDialog().findViewById(R.id.subscribe_over_start));
    }
  }
}
