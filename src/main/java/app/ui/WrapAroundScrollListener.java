package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Jumps to the other end of the list when the ends are reached, so the list appears to loop in
 * both directions.
 */
public class WrapAroundScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = recyclerView.getAdapter().getItemCount();
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Uses itemCount - 1 as the last index. With 10 items, last visible 9 gives 9 % 9 == 0 and
        // scrolls back to position 0.
        if (lastVisibleItem > 0 && lastVisibleItem % (itemCount - 1) == 0) {
            // Scrolling back to start of list
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
        } else if (visibleItemPosition == 0) {
            //Scrolling to end of list
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), itemCount - 1);
        }
    }
}
