/*
 * Shows the exit-confirmation dialog and fills its promo area according to a promo type passed in
 * the fragment arguments: nothing, a purchase offer, or the native-ad setup. onCreate reads the
 * promo type, onCreateDialog builds the layout, the button handlers and the window, and onShow
 * runs once the dialog is visible to animate the subscribe button through MainActivity. The cancel
 * button, the exit button and the back key each call destroyExit before dismissing, which passes
 * the host activity to AdManager.warmUp. Only the exit button then finishes the activity. The host
 * activity is cast to MainActivity, so the dialog must be shown from it.
 */
package com.dallarel.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsLogger;
import app.main.AdManager;
import app.ui.ProFeature;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;

public class ConfirmExit extends DialogFragment implements DialogInterface.OnShowListener{
    /**
     * Argument key whose string value must be one of the PROMO_TYPE constant names, e.g.
     * "PURCHASE".
     */
    public static final String PROMO_TYPE_KEY = "promo_type";
    public enum PROMO_TYPE{
        UNIFIED_NATIVE_AD, PURCHASE,  NONE
    }
    /**
     * Stays NONE when the fragment has no arguments. The field is public, so it can also be set
     * directly, and a null value makes onCreateDialog skip every promo branch.
     */
    public PROMO_TYPE promoType = PROMO_TYPE.NONE;

    
    /**
     * Runs through destroyExit on cancel, exit and back. It does nothing once the fragment has
     * detached, because warmUp needs the activity.
     */
    private void destroy(){
        if(getActivity()!=null){
            AdManager.warmUp(getActivity());
        }
    }

    @Override
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the fragment is being recreated, e.g. after rotation, so the
        // restored copy is dismissed rather than shown again.
        if(savedInstanceState != null) {
            this.dismiss();
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ConfirmExit);
        if(getArguments()!=null){
            // Enum.valueOf throws if the key is absent or holds a name other than
            // UNIFIED_NATIVE_AD, PURCHASE or NONE.
            promoType = PROMO_TYPE.valueOf(getArguments().getString(PROMO_TYPE_KEY));
        }
    }

    @Override
    
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Setup the custom layout of the dialog
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        
        // Inflated without a parent because the Dialog becomes its parent through setContentView
        // below.
        @SuppressLint("InflateParams")
        final View dialogLayout = inflater.inflate(R.layout.confirm_exit, null);
        
        final Button exit_cancel = dialogLayout.findViewById(R.id.exit_cancel);
        exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                destroyExit(ConfirmExit.this);
                // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss
                // throws after the activity has saved its state.
                dismissAllowingStateLoss();
            }
        });

        final Button exit = dialogLayout.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                destroyExit(ConfirmExit.this);
                dismissAllowingStateLoss();
                // Finishing comes after the dismissal, and the null check covers a click that
                // arrives after the fragment has detached.
                if (getActivity() != null) {
                    ((MainActivity)getActivity()).finish();
                }
            }
        });

        if(promoType!=null){
            if(promoType.equals(PROMO_TYPE.UNIFIED_NATIVE_AD)){
                FrameLayout adContainer = dialogLayout.findViewById(R.id.native_ad_container);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) ((MainActivity) getActivity()).getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                // INVISIBLE keeps the left label's space in the layout, so only the visible label
                // changes sides.
                if(MainActivity.isAttributionOnRight()){
                    final TextView ad_attribution_left = adView.findViewById(R.id.ad_attribution_left);
                    ad_attribution_left.setVisibility(View.INVISIBLE);
                    final TextView ad_attribution_right = adView.findViewById(R.id.ad_attribution_right);
                    ad_attribution_right.setVisibility(View.VISIBLE);
                }
                // A failure in warmUp is reported to Crashlytics so that building the dialog still
                // completes.
                try {
                    if(getActivity()!=null){
                        app.main.AdManager.warmUp(getActivity());
                    }
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }else if(promoType.equals(PROMO_TYPE.PURCHASE)){
                // The purchase promo appears only when config exists and confirmExitPurchaseEnabled is on.
                // Otherwise the container keeps its layout content.
                if(getActivity()!=null && ((MainActivity)getActivity()).getConfig()!=null && ((MainActivity)getActivity()).getConfig().confirmExitPurchaseEnabled){
                    FrameLayout adContainer = dialogLayout.findViewById(R.id.native_ad_container);
                    ScrollView view = (ScrollView) ((MainActivity) getActivity()).getLayoutInflater()
                            .inflate(R.layout.confirm_exit_purchase_layout, null);
                    view.findViewById(R.id.subscribe_over_start).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity()!=null){
                                // The purchase path does not call destroyExit, unlike cancel, exit
                                // and back.
                                dismissAllowingStateLoss();
                                ((MainActivity)getActivity()).openPurchase(ProFeature.EXIT);
                                AnalyticsLogger.logEvent((MainActivity)getActivity(), "exit_purchase_click");
                            }
                        }
                    });
                    // Views the container already holds are removed first, so the purchase layout
                    // replaces them rather than stacking below them.
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                }
            }else{
                // Only NONE reaches this branch; it logs an event and leaves the promo container
                // as the layout defines it.
                AnalyticsLogger.logEvent((MainActivity)getActivity(), "confirm_exit_promo_none");
            }
        }

        
        final Dialog dialog = new Dialog(getActivity()){
            @Override
            public void onBackPressed() {
                // Same cleanup as the cancel button; super.onBackPressed then cancels the Dialog
                // itself.
                destroyExit(ConfirmExit.this);
                dismissAllowingStateLoss();
                super.onBackPressed();
            }
        };
        // Outside taps are ignored, so the dialog closes only through its buttons or the back key.
        dialog.setCanceledOnTouchOutside(false);
        // Must come before setContentView, since Android rejects window features requested after
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // A transparent window background lets the inflated layout draw its own shape and corners.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Registers this fragment so that onShow runs after the window is visible and its views
        // can be looked up.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Both values are null-checked because the callback can arrive after the fragment detaches
        // or after the dialog is gone.
        if(getActivity()!=null && getDialog()!=null) {
            ((MainActivity) getActivity()).proButtonAnimation(getDialog().findViewById(R.id.subscribe_over_start));
        }
    }

    /**
     * Static entry point that the click and back handlers use to run the private destroy on this
     * instance.
     */
    public static void destroyExit(ConfirmExit e){
        e.destroy();
    }
}
