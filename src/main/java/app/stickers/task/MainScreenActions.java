package app.stickers.task;

import b.b.b.b.a.b_2;

import com.dallarel.MainActivity;

/**
 * Holds the activity strongly, unlike the tasks.
 */
public class MainScreenActions extends b_2 {

    public final MainActivity activity;

    public MainScreenActions(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the saved, chooser, gallery, loading and shop dialogs in one call.
     */
    @Override
    public void a() {
        activity.dismissPhotoSavedDialog();
        activity.dismissPhotoChooserDialog();
        activity.dismissPhotoGalleryDialog();
        activity.dismissLoadingDialog();
        activity.dismissStickersShopDialog();
    }

    @Override
    public void e() {
        activity.showLoadingDialog();
    }

    /**
     * The Pro dialog shown in place of an ad has closed: the screen is tidied as after the ad.
     */
    public void onProDialogDismissed() {
        a();
    }
}
