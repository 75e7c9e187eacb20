/*
 * Shows a five-choice rating dialog and routes each choice by its star value. Scores 5 and 4 go to
 * rate(), which starts either the in-app review request or AppHelper.rateApp, stores an
 * already-rated flag and dismisses. Scores 3, 2 and 1 hand off to MainActivity.showReviewDialog
 * and dismiss without storing the flag. Every choice also logs a user_rate analytics event
 * carrying its score. onCreate sets the style and dismisses any restored copy before
 * onCreateDialog builds the view. FeedbackStars reuses onCreate, rate, sendEvent and
 * showReviewDialog with a different layout.
 */
package com.dallarel.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.main.AdManager;
import app.ui.ReviewFlowFailListener;
import app.ui.ReviewLaunchListener;
import app.util.AppHelper;

import b.b.b.d.a.e.g_2;
import b.b.b.d.a.g.m;
import b.b.b.d.a.g.p;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.dallarel.MainActivity;
import com.dallarel.R;

public class Feedback extends DialogFragment{
    public static final String FEEDBACK_COUNT_KEY = "feedback_count";
    public static final String FEEDBACK_ALREADY_RATED_KEY = "feedback_already_rated";
    public static final String APP_PACKAGE_NAME = "com.dallarel";

    /**
     * Writes true under FEEDBACK_ALREADY_RATED_KEY in the PREFERENCE file; apply() saves in the
     * background without blocking the click.
     */
    private void recordFeedback(){
        ((MainActivity)getActivity()).getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(FEEDBACK_ALREADY_RATED_KEY, true).apply();
    }

    @Override
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is dismissed so the rating prompt does not reappear by itself after
        // recreation.
        if(savedInstanceState != null) {
            this.dismiss();
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Feedback);
    }

    @Override
    
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Setup the custom layout of the dialog
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        
        @SuppressLint("InflateParams")
        final View dialogLayout = inflater.inflate(R.layout.feedback, null);
        
        final View great = dialogLayout.findViewById(R.id.rate_great);
        great.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // rate() already dismisses the dialog, so this handler only adds the analytics
                // event afterwards.
                rate();
                sendEvent(5);
            }
        });

        final View good = dialogLayout.findViewById(R.id.rate_good);
        good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                rate();
                sendEvent(4);
            }
        });

        final View ok = dialogLayout.findViewById(R.id.rate_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Scores of 3 and below skip rate(), so the already-rated flag is not stored for
                // them.
                showReviewDialog();
                dismissAllowingStateLoss();
                sendEvent(3);
            }
        });

        final View bad = dialogLayout.findViewById(R.id.rate_bad);
        bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showReviewDialog();
                dismissAllowingStateLoss();
                sendEvent(2);
            }
        });

        final View terrible = dialogLayout.findViewById(R.id.rate_terrible);
        terrible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showReviewDialog();
                dismissAllowingStateLoss();
                sendEvent(1);
            }
        });

        
        final Dialog dialog = new Dialog(getActivity()){
            @Override
            public void onBackPressed() {
                // Closes the fragment without logging any rating event.
                dismissAllowingStateLoss();
                super.onBackPressed();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width wraps the content here, unlike the full-width exit dialog.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    public void rate(){
        // In-app review is used only when config exists and inAppReviewEnabled is set. Otherwise
        // AppHelper.rateApp handles the rating.
        if(getActivity() != null && ((MainActivity)getActivity()).getConfig()!=null && ((MainActivity)getActivity()).getConfig().inAppReviewEnabled) {
            MainActivity activity = (MainActivity)getActivity();
            if(activity!=null) {
                PlayCoreDialogWrapperActivity.a(activity);
                Context applicationContext = activity.getApplicationContext();
                // Falls back to the activity itself when no application context is returned.
                Context context = applicationContext == null ? activity : applicationContext;

                // Request an in-app review flow from Play Core
                final b.b.b.d.a.e.c_2 manager = new b.b.b.d.a.e.c_2(new g_2(context));
                g_2 reviewService = manager.a;
                g_2.c.a(Log.INFO, "requestInAppReview (%s)", new Object[]{reviewService.b});
                m completionSource = new m<>();
                reviewService.a.a(new b.b.b.d.a.e.e_2(reviewService, completionSource, completionSource));
                p task = completionSource.a;

                // Both listeners are registered on the same task; ReviewLaunchListener also
                // receives the manager, while ReviewFlowFailListener gets only the activity.
                task.a(new ReviewLaunchListener(activity, manager));
                task.a(new ReviewFlowFailListener(activity));
            }
        }else{
            AppHelper.rateApp((MainActivity)getActivity());
        }

        // Runs right after either branch, so the flag and the dismissal do not depend on the
        // listeners ever being called.
        recordFeedback();
        dismissAllowingStateLoss();
    }

    public void sendEvent(int how_many_stars){
        Bundle data = new Bundle();
        // The score is stored as a string, e.g. "4" for the good choice.
        data.putString("rate", String.valueOf(how_many_stars));
        AdManager.getInstance(getActivity()).analytics.logEvent("user_rate", data);
    }

    /**
     * Delegates to MainActivity; each caller dismisses this dialog separately.
     */
    public void showReviewDialog(){
        ((MainActivity)getActivity()).showReviewDialog();
    }
}
