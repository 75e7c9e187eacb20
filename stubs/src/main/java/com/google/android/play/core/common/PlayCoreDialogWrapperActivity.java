// Stand-in for Play Core's PlayCoreDialogWrapperActivity, the activity that hosts Play Core's
// dialogs, with the shortened member name the code uses. No such dialog is shown here.
package com.google.android.play.core.common;

import android.app.Activity;
import android.content.Context;

public class PlayCoreDialogWrapperActivity extends Activity {

    // Readies this activity to host a dialog; with no dialog to host there is nothing to ready.
    public static void a(Context context) {
    }
}
