/*
 * Shows a centered storage-permission dialog with two buttons. The button with id
 * permission_settings closes it and asks MainActivity to open the app settings screen; the button
 * with id permission_ok only closes it. The back key also closes it, and outside taps do not.
 */
package com.dallarel.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;

public class StoragePermissionSettings extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance closes itself instead of showing again.
        if (savedInstanceState != null) {
            dismiss();
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.StoragePermission);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.storage_permission_settings, null);

        // okButton is bound to the settings id and cancelButton to the ok id. The handlers below
        // follow these bindings.
        Button okButton = dialogView.findViewById(R.id.permission_settings);
        Button cancelButton = dialogView.findViewById(R.id.permission_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then opens settings. Any exception from the cast or from
                // openAppSettings is recorded in Crashlytics instead of propagating out of the
                // click.
                dismissAllowingStateLoss();
                try {
                    ((MainActivity) getActivity()).openAppSettings();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                dismissAllowingStateLoss();
                super.onBackPressed();
            }
        };
        // Outside taps are ignored, so one of the two buttons or the back key must close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }
}
