/*
 * A small centred dialog that offers the subscription again. Continue picks a product id from the
 * ads-allowed and discount flags, as the paywall does, launches the purchase, logs the click and
 * dismisses. The "no" button and back only dismiss. Touches outside are ignored, and a restored
 * instance closes at once.
 */
package com.dallarel.ui.dialog;

import androidx.fragment.app.DialogFragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import app.billing.BillingManager;
import app.main.AdManager;
import app.util.AppHelper;

import com.dallarel.MainActivity;
import com.dallarel.R;

public class ProAfterPurchase extends DialogFragment {

  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // A restored instance is dismissed right away instead of being shown again.
    if (savedInstanceState != null) {
      dismiss();
    }
    setStyle(STYLE_NORMAL, R.style.ProAfterPurchase);
  }

  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

    final View view = getActivity().getLayoutInflater().inflate(R.layout.pro_after_purchase, null);
    Dialog dialog = new Dialog(getActivity()) {
      @Override public void onBackPressed() {
        dismissAllowingStateLoss();
        super.onBackPressed();
      }
    };
    final View no = view.findViewById(R.id.pro_after_purchase_no);
    no.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissAllowingStateLoss();
      }
    });

    final View continueBtn = view.findViewById(R.id.pro_after_purchase_continue);
    continueBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        BillingManager billingManager = AdManager.getInstance(view.getContext()).purchaseManager;
        // This if has no braces and guards only the whole product choice. With a null billing
        // manager nothing is launched, but the click is still logged and the dialog still
        // dismissed.
        if (billingManager != null)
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

        AdManager.getInstance(getActivity()).analytics.logEvent("continue_click_cancelled_dialog", new Bundle());
        dismissAllowingStateLoss();
      }
    });

    // With outside touches ignored, only the two buttons and back can close the dialog.
    dialog.setCanceledOnTouchOutside(false);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    // Unlike the paywall, the window wraps its content, so the layout sets the visible size.
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setGravity(Gravity.CENTER);
    AppHelper.applyFullscreenFlags(dialog, (MainActivity) getActivity());
    return dialog;
  }
}
