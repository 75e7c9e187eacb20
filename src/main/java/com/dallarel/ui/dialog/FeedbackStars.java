/*
 * A variant of the Feedback dialog that adds two range buttons alongside the five rating views and
 * inherits onCreate, rate, sendEvent and showReviewDialog from Feedback. The high button takes the
 * rate path with a score of 5, and the low button takes the review-dialog path with a score of 1,
 * whatever range their labels show. The five rating views map to scores exactly as in Feedback,
 * and back closes the dialog without an event.
 */
package com.dallarel.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dallarel.MainActivity;
import com.dallarel.R;

public class FeedbackStars extends Feedback{
    @Override
    
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Setup the custom layout of the dialog
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        
        @SuppressLint("InflateParams")
        final View dialogLayout = inflater.inflate(R.layout.feedback_stars, null);

        // getConfig() is dereferenced without a null check for both labels, so the config must be
        // loaded before this dialog is created.
        final Button high_stars = dialogLayout.findViewById(R.id.high_stars);
        // feedbackStarsFiveEnabled only changes the labels: "5" and "1-4" instead of "4-5" and "1-3". The
        // click actions stay the same.
        if(((MainActivity)getActivity()).getConfig().feedbackStarsFiveEnabled){
            // The range is passed as the format argument of feedback_stars_amount, so the string
            // resource supplies the surrounding text.
            high_stars.setText(getResources().getString(R.string.feedback_stars_amount, "5"));
        }else{
            high_stars.setText(getResources().getString(R.string.feedback_stars_amount, "4-5"));
        }
        high_stars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A click after detach returns early, because rate() and sendEvent both read the
                // host activity.
                if (getActivity() == null) {
                    return;
                }
                // Always reports 5, even when the label reads 4-5.
                rate();
                sendEvent(5);
            }
        });

        final Button low_stars = dialogLayout.findViewById(R.id.low_stars);
        if(((MainActivity)getActivity()).getConfig().feedbackStarsFiveEnabled){
            low_stars.setText(getResources().getString(R.string.feedback_stars_amount, "1-4"));
        }else{
            low_stars.setText(getResources().getString(R.string.feedback_stars_amount, "1-3"));
        }
        low_stars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getActivity() == null) {
                    return;
                }
                // Follows the same path as scores of 3 and below in Feedback, so the already-rated
                // flag is not stored.
                showReviewDialog();
                dismissAllowingStateLoss();
                // Always reports 1, even when the label reads 1-3 or 1-4.
                sendEvent(1);
            }
        });
        
        // The five rating views repeat Feedback's mapping: 5 and 4 call rate(), while 3, 2 and 1
        // show the review dialog and dismiss.
        final View great = dialogLayout.findViewById(R.id.rate_great);
        great.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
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


        // Back closes the fragment without logging a rating.
        final Dialog dialog = new Dialog(getActivity()){
            @Override
            public void onBackPressed() {
                dismissAllowingStateLoss();
                super.onBackPressed();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        // As in the other dialogs, the title feature must be requested before setContentView adds
        // the layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

}
