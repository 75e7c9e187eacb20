package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Jumps to the other end of the list when the ends are reached, so the list appears to loop in
 * both directions.
 */
public class WrapAroundScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Set when a wrap starts its smooth scroll, so that scroll comes to rest where it lands.
     */
    private boolean wrapping = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = recyclerView.getAdapter().getItemCount();
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Any scroll but a settling one (the user's drag, a layout) ends the wrap.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
            wrapping = false;
        }
        // Each end wraps only when the list moves toward it.
        // Uses itemCount - 1 as the last index. With 10 items, last visible 9 gives 9 % 9 == 0 and
        // scrolls back to position 0.
        if (!wrapping && dx > 0 && lastVisibleItem > 0 && lastVisibleItem % (itemCount - 1) == 0) {
            // Scrolling back to start of list
            wrapping = true;
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
        } else if (!wrapping && dx < 0 && visibleItemPosition == 0) {
            //Scrolling to end of list
            wrapping = true;
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), itemCount - 1);
        }
    }
}
