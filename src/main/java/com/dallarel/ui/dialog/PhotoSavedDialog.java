/*
 * Shows a full-screen confirmation after a photo is saved. It displays the saved bitmap, fades an
 * overlay and its text in and then out, and offers open-in-viewer, share and remove-watermark
 * actions. The bitmap and path come from the two-argument constructor, and show(activity) attaches
 * the dialog under TAG. Back, by button or key, opens MainActivity's watermark wait screen while
 * that is due and watermarkWait holds; otherwise it dismisses. A feedback prompt may appear two
 * seconds after the view is built.
 */
package com.dallarel.ui.dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.main.AdManager;
import app.ui.ProFeature;
import app.analytics.AnalyticsLogger;

import com.dallarel.MainActivity;
import com.dallarel.R;

public class PhotoSavedDialog extends DialogFragment {
    /**
     * The image shown in the dialog; null when the no-argument constructor was used.
     */
    public Bitmap layersSavedBitmap;
    public String path;
    public static final String TAG = "saved_dialog";
    /**
     * Milliseconds for each half of the overlay animation, so the fade in and fade out together
     * take 2000 ms.
     */
    public static final int FADEOUT_DURATION = 1000;
    /**
     * Cleared by the remove-watermark tap, after which back dismisses instead of opening the
     * watermark wait screen.
     */
    public boolean watermarkWait = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen, title-less theme; onStart also stretches the window to MATCH_PARENT.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.photo_saved_dialog_layout, container, false);
        final ImageView image = view.findViewById(R.id.save_photo_dialog_iamge);
        final LinearLayout backButton = view.findViewById(R.id.save_photo_dialog_back_button);
        final LinearLayout openGalleryLayout = view.findViewById(R.id.save_photo_dialog_open_gallery_layout);
        final LinearLayout shareLayout = view.findViewById(R.id.save_photo_dialog_share_layout);
        final LinearLayout fadeoutLayout = view.findViewById(R.id.save_photo_dialog_fadeout_layout);
        final LinearLayout fadeoutTextLayout = view.findViewById(R.id.save_photo_dialog_fadeout_text_layout);

        // Fades in over 1000 ms, and onAnimationEnd then starts a 1000 ms fade out. That second
        // animation sets a null listener, which replaces this one, so the chain ends instead of
        // fading in again.
        fadeoutLayout.animate().alpha(1.0f).setDuration(FADEOUT_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fadeoutLayout.animate().alpha(0.0f).setDuration(FADEOUT_DURATION).setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Same fade in and fade out chain for the overlay text, running alongside the overlay.
        fadeoutTextLayout.animate().alpha(1.0f).setDuration(FADEOUT_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fadeoutTextLayout.animate().alpha(0.0f).setDuration(FADEOUT_DURATION).setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        image.setImageBitmap(layersSavedBitmap);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait screen opens only when MainActivity asks for it and the user has not
                // tapped remove-watermark.
                if (((MainActivity) getActivity()).shouldShowWatermarkWait() && watermarkWait) {
                    ((MainActivity) getActivity()).showProWatermarkWait();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        openGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSavedPhoto(v.getContext(), path);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a path; openSavedPhoto makes its own null check.
                if (path != null) {
                    shareSavedPhoto(v.getContext(), Uri.parse(path));
                }
            }
        });
        // Only back key-up is handled and consumed, so the dialog's default back handling does not
        // dismiss it and the same choice as the back button applies. Other keys return false.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(android.content.DialogInterface dialog,
                                 int keyCode, android.view.KeyEvent event) {
                if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (((MainActivity) getActivity()).shouldShowWatermarkWait() && watermarkWait) {
                        ((MainActivity) getActivity()).showProWatermarkWait();
                    } else {
                        dismissAllowingStateLoss();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The prompt is posted after 2000 ms, and the null check covers the fragment having been
        // detached by then.
        if (((MainActivity) getActivity()).shouldShowFeedback()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showFeedbackDialog();
                    }
                }
            }, 2000);
        }
        // Clears watermarkWait before opening the pro dialog for saving, so a later back no longer
        // goes to the wait screen.
        View.OnClickListener removeWatermark = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watermarkWait = false;
                ((MainActivity) getActivity()).showProDialog(ProFeature.SAVE);
                AnalyticsLogger.logClick((MainActivity) getActivity(), "remove_watermark_click");
            }
        };
        View watermarkCircle = view.findViewById(R.id.confirmation_dialog_watermark_remove_button_layout);
        watermarkCircle.setOnClickListener(removeWatermark);
        // INVISIBLE keeps the layout space while hiding the control once AdManager reports the pro
        // dialog as shown.
        if (AdManager.getInstance(view.getContext()).proDialogShown) {
            watermarkCircle.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has started, so the full-screen size is applied
        // here rather than at creation.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Used when the framework recreates the fragment. The bitmap and path are then null, and
     * open and share do nothing.
     */
    public PhotoSavedDialog() {

    }

    /**
     * Stores the saved image and path used by the preview, open and share actions.
     */
    public PhotoSavedDialog(Bitmap layersSavedBitmap, String path) {
        this.layersSavedBitmap = layersSavedBitmap;
        this.path = path;
    }

    public void openSavedPhoto(Context context, String path) {
        if (path != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

    /**
     * Always declares image/png and grants read access on the stream URI for the receiving app.
     */
    public void shareSavedPhoto(Context context, Uri uri) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setType("image/png");
        context.startActivity(sharingIntent);
    }

    /**
     * Returns this so a caller can keep the instance it just displayed.
     */
    public PhotoSavedDialog show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
        return this;
    }
}
