/*
 * Shows a centered dialog about ad personalization, whose text ends with an underlined, tappable
 * link that opens a privacy page through an ACTION_VIEW intent. OK closes the dialog; the settings
 * button closes it and passes the click to the activity's settings handler; back closes it too.
 * Each of these uses dismissAllowingStateLoss, so closing works even after state is saved.
 */
package com.dallarel.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dallarel.MainActivity;
import com.dallarel.R;

public class PersonalizationAds extends DialogFragment {

    /**
     * Page that the link span opens; Uri.parse turns it into the intent's data.
     */
    public static final String ADMOB_PRIVACY = "https://policies.google.com/technologies/partner-sites";

    /**
     * Builds the message text, then a space, then the link text, and puts both spans on the link
     * part only. Each span starts at resourceText.length() + 1, which skips the space, and ends at
     * the full length. For example, a 10-character message and a 6-character link give a length of
     * 17, and the spans cover 11 to 17.
     */
    private SpannableStringBuilder buildPersonalizationAdsText(final MainActivity activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String resourceText = activity.getResources().getString(R.string.personalization_ads_text);
        builder.append(resourceText);
        builder.append(" ");
        builder.append(activity.getResources().getString(R.string.app_settings_personalization_ads_link));
        ClickableSpan offerClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ADMOB_PRIVACY));
                activity.startActivity(intent);
            }
        };
        // With exclusive ends, text inserted at either edge of the link later is not covered by
        // the span.
        builder.setSpan(offerClick, resourceText.length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underScore = new UnderlineSpan();
        builder.setSpan(underScore, resourceText.length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
        setStyle(STYLE_NORMAL, R.style.PersonalizationAds);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.personalization_ads, null);
        Button ok = layout.findViewById(R.id.personalization_ads_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalizationAds.this.dismissAllowingStateLoss();
            }
        });
        TextView text = layout.findViewById(R.id.personalization_ads_text);
        text.setText(buildPersonalizationAdsText((MainActivity) getActivity()));
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the link text
        // is shown but does nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        layout.findViewById(R.id.personalization_ads_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the activity handles the settings click with the
                // same view.
                PersonalizationAds.this.dismissAllowingStateLoss();
                ((MainActivity) getActivity()).settingsClick(v);
            }
        });
        Dialog d = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                PersonalizationAds.this.dismissAllowingStateLoss();
                super.onBackPressed();
            }
        };
        // Outside touches do not close the dialog; only OK, settings or back do.
        d.setCanceledOnTouchOutside(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layout);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        d.getWindow().setGravity(Gravity.CENTER);
        return d;
    }
}
