/*
 * Opens the filter editor when a filter preview is tapped. The filters action bar replaces the
 * main one, and the activity applies the effect at this position for the adapter's sticker type.
 * When the activity asks for feedback, a feedback dialog is scheduled two seconds later.
 */
package app.stickers.ui;

import android.os.Handler;
import android.view.View;

import com.dallarel.R;

public class FiltersOpenClickListener implements View.OnClickListener {

    public final StickerAdapter stickerAdapter;
    public final int position;

    public FiltersOpenClickListener(StickerAdapter stickerAdapter, int position) {
        this.stickerAdapter = stickerAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        stickerAdapter.getActivity().findViewById(R.id.filters_action_bar).setVisibility(View.VISIBLE);
        stickerAdapter.getActivity().findViewById(R.id.main_action_bar).setVisibility(View.GONE);
        stickerAdapter.getActivity().applyEffect(position, stickerAdapter.type, stickerAdapter);
        if (stickerAdapter.getActivity().shouldShowFeedback()) {
            // Handler() with no argument binds to the looper of the thread delivering the click.
            // The runnable reads the activity again because the activity may be gone after 2000
            // ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stickerAdapter.getActivity() != null) {
                        stickerAdapter.getActivity().showFeedbackDialog();
                    }
                }
            }, 2000);
        }
    }
}
