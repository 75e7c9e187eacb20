/*
 * Shows a full-screen chooser with two horizontal strips: demo photos, and the device gallery,
 * which pages in as the user scrolls. Loading starts when the dialog first becomes visible. Demo
 * photos always load. The gallery and top search queries load only when storage permission is
 * granted; otherwise a permission prompt is shown. The disableBack flag, given at construction,
 * hides the back control and turns Back into an exit confirmation. When the fragment is destroyed,
 * the gallery list's bitmaps and the image loader's memory cache are released.
 */
package com.dallarel.ui.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;
import app.main.AdManager;
import app.stickers.ui.PhotoChooserAdapter;
import app.stickers.task.GalleryLoadTask;
import app.stickers.task.DemoPhotosLoadTask;
import app.gallery.DemoGalleryImages;
import app.gallery.PhotoGalleryLoader;
import app.search.ChooserTopQueriesHandler;
import app.ui.EndlessScrollListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;

import java.util.List;

public class PhotoChooser extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Both lists are assigned in onCreateDialog, so they are null before the dialog has been
     * built.
     */
    public RecyclerView demoRecyclerView, photoRecyclerView;
    /**
     * The same loader instance goes to every GalleryLoadTask. The scroll listener reads its
     * exhausted and loading flags to decide whether to request another page.
     */
    public PhotoGalleryLoader photoGalleryLoader;
    /**
     * When true, the back control is hidden and Back asks to confirm exit instead of closing. It
     * is also passed on to the galleries opened from this chooser.
     */
    public boolean disableBack;

    /**
     * The framework recreates fragments through this constructor, so disableBack starts false on
     * any recreated instance.
     */
    public PhotoChooser() {}

    /**
     * Called from onDestroy. Nothing here handles demoRecyclerView.
     */
    private void freeMemory() {
        if (photoRecyclerView != null && photoRecyclerView.getAdapter() != null) {
            // findViewHolderForAdapterPosition returns null for positions with no bound holder.
            // The instanceof test fails for null, so off-screen items are skipped.
            for (int i = 0; i < photoRecyclerView.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = photoRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof PhotoChooserAdapter.PhotoChooserViewHolder && holder != null && holder.itemView != null) {
                    AppHelper.recycleImageBitmap((ImageView) holder.itemView.findViewById(R.id.gallery_photo));
                }
            }

            PhotoChooserAdapter adapter = (PhotoChooserAdapter) photoRecyclerView.getAdapter();

            // The adapter's own path list is cleared rather than replaced, so the adapter no
            // longer holds the paths.
            List<String> photoPaths = adapter.photoPaths;
            if (photoPaths != null) {
                photoPaths.clear();
            }

            // Drops decoded bitmaps held in the image loader's memory cache.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        }

        System.gc();
    }

    public void fetchDemoPhotos() {
        AppHelper.executeTask(new DemoPhotosLoadTask(new DemoGalleryImages(), (MainActivity) getActivity()));
    }

    /**
     * Each call asks the task for the next batch from the shared loader. Calls come from onShow
     * and from the scroll listener.
     */
    public void fetchGalleryImages() {
        AppHelper.executeTask(new GalleryLoadTask(photoGalleryLoader, (MainActivity) getActivity()));
    }

    /**
     * Passes the activity's search settings (URL, key, cx, timeout and page size) to a download.
     * ChooserTopQueriesHandler receives the result.
     */
    public void findTopQueries() {
        AppHelper.executeDownload(
                (MainActivity) getActivity(),
                new ChooserTopQueriesHandler(),
                ((MainActivity) getActivity()).getTopQueriesUrl(),
                ((MainActivity) getActivity()).getSearchApiKey(),
                ((MainActivity) getActivity()).getSearchCx(),
                ((MainActivity) getActivity()).getSearchTimeoutMs(),
                ((MainActivity) getActivity()).getSearchPageSize()
        );
    }

    public boolean isDisableBack() {
        return disableBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is not reused; it is closed right away.
        if (savedInstanceState != null) {
            dismiss();
        }

        setStyle(DialogFragment.STYLE_NORMAL, R.style.PhotoChooser);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with a null root because the view is handed to the Dialog through
        // setContentView below.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.photo_chooser, null);

        demoRecyclerView = dialogView.findViewById(R.id.demo_results);
        demoRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        demoRecyclerView.setLayoutManager(layoutManager);
        PhotoChooserAdapter adapter = new PhotoChooserAdapter((MainActivity) getActivity());
        demoRecyclerView.setAdapter(adapter);

        photoRecyclerView = dialogView.findViewById(R.id.gallery_results);
        photoRecyclerView.setHasFixedSize(true);
        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        photoRecyclerView.setLayoutManager(photoLayoutManager);
        photoGalleryLoader = new PhotoGalleryLoader();
        PhotoChooserAdapter photoAdapter = new PhotoChooserAdapter((MainActivity) getActivity());
        photoRecyclerView.setAdapter(photoAdapter);
        // Pagination for the gallery strip, driven by the shared photoGalleryLoader.
        photoRecyclerView.addOnScrollListener(new EndlessScrollListener(photoLayoutManager) {
            @Override
            public void loadMoreItems() {
                // Stops further requests once the loader reports that nothing is left.
                if (photoGalleryLoader != null && photoGalleryLoader.exhausted) {
                    return;
                }

                fetchGalleryImages();
            }

            @Override
            public boolean isLastPage() {
                return photoGalleryLoader.exhausted;
            }

            @Override
            public boolean isLoading() {
                return photoGalleryLoader.loading;
            }
        });

        // Opens the full phone gallery and carries the back setting along.
        dialogView.findViewById(R.id.chooser_all_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).showPhotoGallery(PhotoGallery.GALLERY_TYPE.PHONE, null, disableBack);
            }
        });

        dialogView.findViewById(R.id.chooser_all_queries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).showPhotoGallery(PhotoGallery.GALLERY_TYPE.SEARCH, null, disableBack);
            }
        });

        // Three separate views (the button, its image and its text) each close the dialog.
        // dismissAllowingStateLoss avoids a crash if state has already been saved.
        dialogView.findViewById(R.id.photo_chooser_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        dialogView.findViewById(R.id.back_button_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        dialogView.findViewById(R.id.back_button_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        dialogView.findViewById(R.id.search_go_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).showPhotoGallery(PhotoGallery.GALLERY_TYPE.SEARCH, null, disableBack);
            }
        });

        // The result goes to the activity under STORAGE_PERMISSION_REQUEST. This dialog does not
        // reload after a grant.
        dialogView.findViewById(R.id.allow_access_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.STORAGE_PERMISSION_REQUEST);
            }
        });

        // INVISIBLE keeps the button's space in the layout, so the header does not shift.
        if (disableBack) {
            dialogView.findViewById(R.id.photo_chooser_back_button).setVisibility(View.INVISIBLE);
        }

        // A subclassed Dialog lets Back be intercepted before the default dismiss.
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (!disableBack) {
                    dismissAllowingStateLoss();
                    super.onBackPressed();
                } else {
                    if (getActivity() != null) {
                        // The purchase promo is offered only until the ad manager records that the
                        // pro dialog has been shown. After that the plain confirmation is used.
                        if (!AdManager.getInstance((MainActivity) getActivity()).proDialogShown) {
                            ((MainActivity) getActivity()).showConfirmExit(ConfirmExit.PROMO_TYPE.PURCHASE);
                        } else {
                            ((MainActivity) getActivity()).showConfirmExit(ConfirmExit.PROMO_TYPE.NONE);
                        }
                    }
                }
            }
        };

        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // The transparent window background and MATCH_PARENT size let the inflated layout fill the
        // screen with its own background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Loading is deferred to onShow, when getDialog() and its views are available.
        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        freeMemory();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (getActivity() == null) {
            return;
        }

        // Demo photos load whether or not storage permission is granted.
        fetchDemoPhotos();

        if (AppHelper.hasStoragePermission((MainActivity) getActivity())) {
            getDialog().findViewById(R.id.photos_container).setVisibility(View.VISIBLE);
            fetchGalleryImages();
            findTopQueries();
        } else {
            // With permission missing, the back button is removed entirely (GONE), not just
            // hidden, while the permission prompt is shown.
            getDialog().findViewById(R.id.photo_chooser_back_button).setVisibility(View.GONE);
            getDialog().findViewById(R.id.permission_container).setVisibility(View.VISIBLE);
        }
    }

    // Adds the dialog through its own transaction so that a failed commit is reported instead of crashing.
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Container id 0 adds the fragment without a parent view, because the dialog's own
            // window displays it. If commit throws, the fragment is not added and nothing appears.
            ft.add(0, this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used when opening the chooser, to fix the back behaviour before the dialog is built.
     */
    public PhotoChooser(boolean disableBack) {
        this.disableBack = disableBack;
    }
}
