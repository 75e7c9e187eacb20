/*
 * A full-screen dialog fragment that lists the sticker collections in rows of three, above a
 * horizontally scrolling strip of the user's own stickers that loads page by page. onCreateDialog
 * builds both lists and points the back key and back button at
 * MainActivity.dismissStickersShopDialog. It also registers the fragment as its own show listener,
 * so onShow fetches the first page and the scroll listener fetches later pages. The
 * photoGalleryLoader created there is the shared state: each fetch hands it to a new load task,
 * and the scroll listener reads its exhausted and loading flags. The host must be a MainActivity,
 * since several calls cast getActivity() to it.
 */
package com.dallarel.ui.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stickers.ui.CollectionAdapter;
import app.stickers.ui.MyStickersAdapter;
import app.gallery.CollectionCatalog;
import app.gallery.PhotoGalleryLoader;
import app.ui.EndlessScrollListener;
import app.util.AppHelper;
import app.stickers.task.MyStickersLoadTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.Collection;
import com.dallarel.model.CollectionRow;

import java.util.ArrayList;
import java.util.List;

public class StickersShop extends DialogFragment implements DialogInterface.OnShowListener {
    public static final long STICKER_TOOLTIP_DELAY = 1000L;

    /**
     * The default listener does nothing, so the create-sticker button has no effect unless the
     * one-argument constructor supplies a listener. The field is read once in onCreateDialog, so
     * replacing it after the dialog is built leaves the button unchanged.
     */
    public View.OnClickListener createStickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    /**
     * Assigned in onCreateDialog before the scroll and show listeners can fire. The same instance
     * goes to every MyStickersLoadTask.
     */
    public PhotoGalleryLoader photoGalleryLoader;
    public LinearLayoutManager layoutManager;
    public RecyclerView myStickersRecyclerView;

    /**
     * Keeps the no-op listener; framework recreation of a fragment goes through this constructor.
     */
    public StickersShop() {
    }

    public StickersShop(View.OnClickListener stickerListener) {
        createStickerListener = stickerListener;
    }

    /**
     * Packs the catalog into rows of up to three; for example, 7 collections give rows of 3, 3 and
     * 1. The capacity 7 / 3 = 2 is only an initial size, and the list grows to hold the third row.
     */
    private void createCollectionsAdapter(RecyclerView recyclerView) {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        List<Collection> collections = new CollectionCatalog().getCollections();
        List<CollectionRow> rowList = new ArrayList<>(collections.size() / 3);
        // Group the collections into rows of three
        CollectionRow row = new CollectionRow();
        for (Collection c : collections) {
            row.add(c);
            if (row.size() == 3) {
                rowList.add(row);
                row = new CollectionRow();
            }
        }
        // Keeps a trailing partial row, so the last one or two collections are not lost. When the
        // count is an exact multiple of three, the row is empty here and nothing extra is added.
        if (!row.isEmpty()) {
            rowList.add(row);
        }
        recyclerView.setAdapter(new CollectionAdapter(rowList, (MainActivity) getActivity()));
    }

    /**
     * Each call starts a new task with the shared loader and the host activity.
     */
    private void fetchMyStickersImages() {
        AppHelper.executeTask(new MyStickersLoadTask(photoGalleryLoader, (MainActivity) getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being restored from saved state, so it closes
        // itself instead of showing again.
        if (savedInstanceState != null) {
            dismiss();
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.StickersShop);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.stickers_shop_layout, null);
        RecyclerView collectionsRecyclerView = dialogView.findViewById(R.id.collections);
        collectionsRecyclerView.setHasFixedSize(true);
        createCollectionsAdapter(collectionsRecyclerView);

        myStickersRecyclerView = dialogView.findViewById(R.id.my_stickers);
        myStickersRecyclerView.setHasFixedSize(true);
        // Horizontal and not reversed. The same manager instance is given to the scroll listener
        // below, so the listener works from this list's positions.
        LinearLayoutManager myStickersLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        myStickersRecyclerView.setLayoutManager(myStickersLayoutManager);
        photoGalleryLoader = new PhotoGalleryLoader();
        myStickersRecyclerView.setAdapter(new MyStickersAdapter((MainActivity) getActivity()));
        // EndlessScrollListener decides when to call loadMoreItems. These overrides only report
        // the loader's flags and start a fetch.
        myStickersRecyclerView.addOnScrollListener(new EndlessScrollListener(myStickersLayoutManager) {
            @Override
            public boolean isLastPage() {
                return photoGalleryLoader.exhausted;
            }

            @Override
            public boolean isLoading() {
                return photoGalleryLoader.loading;
            }

            @Override
            public void loadMoreItems() {
                // Skips the fetch once the loader reports it has no more pages.
                if (photoGalleryLoader != null && photoGalleryLoader.exhausted) {
                    return;
                }
                fetchMyStickersImages();
            }
        });

        // Subclassed so the system back key also tells MainActivity to dismiss the shop before the
        // default back handling runs.
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                ((MainActivity) getActivity()).dismissStickersShopDialog();
                super.onBackPressed();
            }
        };

        View backButton = dialogView.findViewById(R.id.stickers_shops_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).dismissStickersShopDialog();
            }
        });

        ImageView createStickerButton = dialogView.findViewById(R.id.create_my_sticker_button);
        createStickerButton.setOnClickListener(createStickerListener);

        // Must precede setContentView, because Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // The transparent background and match-parent size let the inflated layout draw its own
        // frame over the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The first sticker page is fetched from onShow, once the window is showing, not during
        // dialog creation.
        dialog.setOnShowListener(this);
        return dialog;
    }


    @Override
    public void onShow(DialogInterface dialog) {
        fetchMyStickersImages();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing after the state was saved throws; report it instead of crashing
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Added with a tag and no container, so the fragment lives only as this dialog; commit
            // runs asynchronously.
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            // When commit throws, the fragment is not added and the dialog never appears; the
            // exception is only recorded.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
