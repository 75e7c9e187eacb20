/*
 * Shows a small, centered loading dialog with a transparent frame, whose image starts a rotate
 * animation, supplied by the activity, once the window appears. A restored instance is dismissed
 * at once, and the back key dismisses the fragment.
 */
package com.dallarel.ui.dialog;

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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dallarel.MainActivity;
import com.dallarel.R;

public class Loading extends DialogFragment implements DialogInterface.OnShowListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
        setStyle(STYLE_NORMAL, R.style.Loading);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.loading, null);
        Dialog d = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                // dismissAllowingStateLoss lets back close the fragment even after the activity
                // has saved its state; super then runs the dialog's own back handling.
                Loading.this.dismissAllowingStateLoss();
                super.onBackPressed();
            }
        };
        // Outside touches do not close it, so only back or code can.
        d.setCanceledOnTouchOutside(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layout);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        d.getWindow().setGravity(Gravity.CENTER);
        d.setOnShowListener(this);
        return d;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Returns early when the fragment has no dialog, since the spinner view is looked up
        // inside it.
        if (getDialog() == null) {
            return;
        }
        ImageView loading = getDialog().findViewById(R.id.loading);
        loading.startAnimation(((MainActivity) getActivity()).loadRotateAnimation());
    }
}
