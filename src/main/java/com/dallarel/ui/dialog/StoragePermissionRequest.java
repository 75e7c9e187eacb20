/*
 * Shows a small centered dialog about storage access that closes on its OK button or the back key.
 * Its onDismiss then asks MainActivity to request WRITE_EXTERNAL_STORAGE, and the answer comes
 * back through the activity's permission callback with code STORAGE_PERMISSION_REQUEST.
 */
package com.dallarel.ui.dialog;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dallarel.MainActivity;
import com.dallarel.R;

public class StoragePermissionRequest extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored instances close themselves instead of reappearing.
        if (savedInstanceState != null) {
            dismiss();
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.StoragePermission);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.storage_permission_request, null);

        Button okButton = dialogView.findViewById(R.id.permission_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // activity has saved its state.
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
        // Outside taps are ignored, which leaves the button and the back key as the ways to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Skipped when the fragment is detached, since there is then no activity to make the
        // request.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.STORAGE_PERMISSION_REQUEST);
        }
    }
}
