/*
 * A full-screen rewarded-feature screen built in onCreateView. Its remove-watermark button opens
 * the paywall for the SAVE feature and leaves this screen open. Close or back dismiss it.
 */
package com.dallarel.ui.dialog;

import androidx.fragment.app.DialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.ProFeature;

import com.dallarel.MainActivity;
import com.dallarel.R;

public class ProRewardedDialog extends DialogFragment {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A platform full-screen theme with no title bar, so the layout covers the display.
    setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    View root =  inflater.inflate(R.layout.pro_rewarded_layout, container, false);
        // DialogFragment has built its dialog before onCreateView, so getDialog() is available
        // here. The listener sees keys before the dialog does.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

          @Override public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
            // Dismisses on the key release and consumes it. The press is passed on, so the
            // dialog's own back handling does not also run on release.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

              dismiss();

              return true;
            }
            return false;
          }
        });


    View removeWatermark = root.findViewById(R.id.pro_rewarded_remove_watermark_button);
    removeWatermark.setOnClickListener(new View.OnClickListener() {
      // Opens the paywall for the SAVE feature. This dialog stays open underneath.
      @Override public void onClick(View v) {

        ((MainActivity) getActivity()).showProDialog(ProFeature.SAVE);
      }
    });

    View closeView = root.findViewById(R.id.pro_rewarded_close);
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        dismiss();
      }
    });

    // A transparent window background lets the layout's own shapes show.
    getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    return root;
  }
  /**
   * Forces the window to full size on every start.
   */
  @Override public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }
}
