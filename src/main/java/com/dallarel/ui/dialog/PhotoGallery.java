/*
 * Shows a full-screen dialog with two tabs: a paged list of phone photos and an internet image
 * search. onCreate reads the starting tab and an optional preset query from the arguments.
 * onCreateDialog builds both recycler views and wires the search box, tab switches and back
 * controls, then returns a borderless full-window Dialog. Once the dialog appears, onShow either
 * loads top queries or runs the preset query, then starts the first gallery page load. Both
 * adapters start with null rows, and work runs as AppHelper tasks that receive the MainActivity.
 * onDestroy recycles the bound row bitmaps and empties the gallery adapter.
 */
package com.dallarel.ui.dialog;

import androidx.fragment.app.DialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.PhotoGalleryLoader;
import app.search.FilterTopQueriesTask;
import app.search.GalleryTopQueriesHandler;
import app.search.ImageSearchTask;
import app.main.AdManager;
import app.stickers.task.PhotoGalleryPageLoadTask;
import app.stickers.ui.PhotoGalleryRowAdapter;
import app.stickers.ui.PhotoSearchRowAdapter;
import app.ui.EndlessScrollListener;
import app.ui.ProFeature;
import app.util.AppHelper;
import app.analytics.AnalyticsLogger;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;

public class PhotoGallery extends DialogFragment implements DialogInterface.OnShowListener {
    /**
     * Opened in a viewer when the underlined policy text is tapped.
     */
    public static final String MICROSOFT_POLICY_LINK = "https://go.microsoft.com/fwlink/?LinkId=521839";

    /**
     * Selects the tab that onCreateDialog shows first; it is read by constant name from the
     * GALLERY_TYPE_KEY argument.
     */
    public enum GALLERY_TYPE {PHONE, SEARCH}

    /**
     * Paging state for the phone gallery, shared by every PhotoGalleryPageLoadTask started here
     * and read by the scroll listener through its loading and exhausted flags.
     */
    public PhotoGalleryLoader photoGalleryLoader;
    public RecyclerView photoRecyclerView;
    public RecyclerView searchRecyclerView;
    /**
     * Preset search text from the GALLERY_QUERY argument; when non-null, onShow runs it and fills
     * the box instead of loading top queries.
     */
    public String query;
    /**
     * Holds the search UI and is always shown opposite photoRecyclerView: VISIBLE for the search
     * tab, GONE for the phone tab.
     */
    public LinearLayout searchContainer;
    /**
     * Set only by the one-argument constructor; when true it hides the top back button and turns
     * the back key into an exit confirmation.
     */
    public boolean disableBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the view becomes the content of the Dialog built at the
        // end of this method.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.photo_gallery,
            null);
        photoRecyclerView = view.findViewById(R.id.gallery_results);
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL,
            false);
        photoRecyclerView.setLayoutManager(photoLayoutManager);

        // Each dialog build creates a new loader, which replaces any paging state left in this
        // field by an earlier build.
        photoGalleryLoader = new PhotoGalleryLoader();

        final MainActivity mainActivity = (MainActivity) getActivity();
        PhotoGalleryRowAdapter adapter = new PhotoGalleryRowAdapter(null, mainActivity);
        photoRecyclerView.setAdapter(adapter);
        // isLoading and isLastPage expose the loader's flags to the listener, and loadMoreItems
        // checks exhausted itself before starting another page task.
        photoRecyclerView.addOnScrollListener(new EndlessScrollListener(photoLayoutManager) {
            @Override
            public void loadMoreItems() {
                if (photoGalleryLoader == null || !photoGalleryLoader.exhausted) {
                    fetchGalleryImages();
                }
            }

            @Override
            public boolean isLoading() {
                return photoGalleryLoader.loading;
            }

            @Override
            public boolean isLastPage() {
                return photoGalleryLoader.exhausted;
            }
        });

        // The search results list gets its own layout manager and an adapter that also starts with
        // null rows; this method never fills it.
        searchRecyclerView = view.findViewById(R.id.search_results);
        searchRecyclerView.setHasFixedSize(true);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL,
            false);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        PhotoSearchRowAdapter searchAdapter = new PhotoSearchRowAdapter(null, mainActivity);
        searchRecyclerView.setAdapter(searchAdapter);

        final TextInputEditText searchInput = view.findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done, next and unspecified actions all submit the query. Returning true consumes
                // the action. A hardware Enter comes as a down and an up event; only the down
                // submits.
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        executeSearch(searchInput.getText().toString());
                    }
                    // The keyboard is hidden and true is returned for the up event as well, so the
                    // second half of a hardware Enter does not reach other handlers.
                    hideKeyboard(searchInput.getWindowToken(), getActivity());
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Drops the floating hint once the field takes focus; onShow clears it the same
                // way when it types in a preset query.
                if (hasFocus) {
                    ((TextInputLayout) view.findViewById(R.id.search_input_container)).setHint(null);
                }
            }
        });

        searchContainer = view.findViewById(R.id.search_container);

        setPhoneGalleryOnClick(view);
        setSearchInternetOnClick(view);

        // defaultGalleryType stays null when no arguments were given, and PHONE.equals(null) is
        // false, so that case opens on the search tab.
        if (GALLERY_TYPE.PHONE.equals(defaultGalleryType)) {
            setActivePhoneGallery(view);
        } else {
            setActiveSearchInternet(view);
        }

        final ImageView searchClear = view.findViewById(R.id.search_clear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which swaps the clear icon back to the
                // magnifier before the top queries are fetched again.
                searchInput.setText("");
                findTopQueries();
            }
        });
        final ImageView searchGlass = view.findViewById(R.id.search_glass);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
                // For example, typing "c" shows the clear icon in place of the magnifier, and
                // clearing the text reverses the swap.
                if (s != null && s.length() > 0) {
                    searchGlass.setVisibility(View.INVISIBLE);
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.INVISIBLE);
                    searchGlass.setVisibility(View.VISIBLE);
                }
                // Live filtering runs only while MainActivity reports its search dialog active and
                // that dialog's execute_search button has empty text; each change then starts a
                // FilterTopQueriesTask on the whole current input.
                if (getActivity() != null && ((MainActivity) getActivity()).getSearchDialog() != null
                    && ((MainActivity) getActivity()).getSearchDialog().getDialog()
                    != null && ((MainActivity) getActivity()).isSearchDialogActive()) {
                    final TextView executeSearchButton =
                        ((MainActivity) getActivity()).getSearchDialog().getDialog().findViewById(R.id.execute_search);
                    if (executeSearchButton != null && executeSearchButton.getText() != null && executeSearchButton.getText().toString().isEmpty()) {
                        AppHelper.executeTask(new FilterTopQueriesTask(((MainActivity) getActivity())), searchInput.getText().toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        final View tryAgain = view.findViewById(R.id.search_try_again);
        // Runs the search again on whatever text is currently in the box.
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeSearch(searchInput.getText().toString());
                hideKeyboard(searchInput.getWindowToken(), getActivity());
            }
        });

        TextView microsoftPolicy = view.findViewById(R.id.microsoft_policy);
        // ORs in the underline flag so that the paint flags the text already has are kept.
        microsoftPolicy.setPaintFlags(microsoftPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        microsoftPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from starting the viewer, such as no app handling the intent, is
                // recorded to Crashlytics instead of crashing the dialog.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MICROSOFT_POLICY_LINK));
                    startActivity(intent);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });


        // Three back controls all dismiss with state loss allowed, so a tap after the activity has
        // saved its state does not throw.
        view
            .findViewById(R.id.photo_gallery_back_button)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        view
            .findViewById(R.id.back_button_image)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        view
            .findViewById(R.id.back_button_text)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });

        Button upgrade = view.findViewById(R.id.pro_upgrade);
        // Opens MainActivity's pro dialog for the search feature and logs the click under a fixed
        // event name.
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showProDialog(ProFeature.SEARCH);
                AnalyticsLogger.logClick((MainActivity) getActivity(), "search_pro_upgrade_click");
            }
        });

        // Only the top back button is hidden; the back image and back text controls keep their
        // dismiss listeners.
        if (disableBack) {
            view
                .findViewById(R.id.photo_gallery_back_button)
                .setVisibility(View.INVISIBLE);
        }

        // Overrides the system back key. Normally it dismisses the fragment and then runs the
        // default handling. With disableBack the gallery stays open and MainActivity shows an exit
        // confirmation, with the purchase promo only while AdManager reports that the pro dialog
        // has not been shown.
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (!disableBack) {
                    dismissAllowingStateLoss();
                    super.onBackPressed();
                } else if (getActivity() != null) {
                    // Back is disabled here, so ask for exit confirmation instead
                    if (!AdManager.getInstance(((MainActivity)
                        getActivity())).proDialogShown) {
                        ((MainActivity) getActivity()).showConfirmExit(ConfirmExit.PROMO_TYPE.PURCHASE);
                    } else {
                        ((MainActivity) getActivity()).showConfirmExit(ConfirmExit.PROMO_TYPE.NONE);
                    }
                }
            }
        };

        // The title feature must be requested before setContentView; the transparent background
        // and MATCH_PARENT layout make the inflated view fill the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // onShow runs the first loads only after the dialog is actually displayed.
        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * Hides the soft keyboard for the given window token; flags of 0 hide it however it was
     * opened.
     */
    private void hideKeyboard(IBinder binder, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binder, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, while photoRecyclerView still holds its adapter and any
        // bound rows.
        freeMemory();
    }

    /**
     * Combines the activity's API key, image limit, retry timeout and debug flag with the query
     * into one SearchParams, and passes it as a one-element array to a new ImageSearchTask. The
     * query is passed as is, with no trimming or empty check.
     */
    public void executeSearch(String query) {
        MainActivity mainActivity = (MainActivity) getActivity();
        String apiKey = ((MainActivity) getActivity()).getApiKey();
        long limit = ((MainActivity) getActivity()).getImageLimit();
        int timeout = ((MainActivity) getActivity()).getRetryTimeoutMs();
        boolean debug = ((MainActivity) getActivity()).isDebugSearch();
        ImageSearchTask.SearchParams searchParams =
            new ImageSearchTask.SearchParams(apiKey, query, limit, timeout, debug);
        AppHelper.executeTask(new ImageSearchTask(mainActivity), new ImageSearchTask.SearchParams[]{searchParams});
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Does nothing when detached; otherwise it first dismisses the activity's photo chooser
        // dialog.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissPhotoChooserDialog();
            // With a preset query, the hint is cleared, the search starts, and then the text is
            // put in the box; setText fires onTextChanged, which swaps the search icons.
            if (query == null) {
                findTopQueries();
            } else if (getDialog() != null) {
                TextInputEditText searchInput = getDialog().findViewById(R.id.search_input);
                ((TextInputLayout) getDialog().findViewById(R.id.search_input_container)).setHint(null);
                executeSearch(this.query);
                searchInput.setText(query);
            }
            // The first gallery page loads whichever tab is active.
            fetchGalleryImages();
        }
    }

    /**
     * Downloads the top queries using the URL, key, params, timeout and page size that
     * MainActivity provides, and hands the response to a new GalleryTopQueriesHandler.
     */
    private void findTopQueries() {
        AppHelper.executeDownload((MainActivity) getActivity(),
            new GalleryTopQueriesHandler(),
            ((MainActivity) getActivity()).getTopQueriesUrl(),
            ((MainActivity) getActivity()).getTopQueriesKey(),
            ((MainActivity) getActivity()).getTopQueriesParams(),
            ((MainActivity) getActivity()).getSearchTimeoutMs(),
            ((MainActivity) getActivity()).getSearchPageSize());
    }

    /**
     * Each call starts a new task on the shared loader; the scroll listener relies on the loader's
     * loading flag to avoid starting overlapping pages.
     */
    private void fetchGalleryImages() {
        AppHelper.executeTask(new PhotoGalleryPageLoadTask(photoGalleryLoader, (MainActivity) getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment is being restored, and it dismisses itself in
        // that case.
        if (savedInstanceState != null) {
            this.dismiss();
        }
        setStyle(STYLE_NORMAL, R.style.PhotoGallery);
        if (getArguments() != null) {
            // valueOf throws when the stored string is not a constant name, and throws
            // NullPointerException when arguments exist but GALLERY_TYPE_KEY is absent.
            defaultGalleryType = GALLERY_TYPE.valueOf(getArguments().getString(GALLERY_TYPE_KEY));
            query = getArguments().getString(GALLERY_QUERY);
        }
    }

    // Recycles the bitmaps of the visible gallery rows and clears the adapter
    private void freeMemory() {
        // Positions with no bound holder return null and fail the instanceof test. For example,
        // with 40 rows and 5 laid out, only those 5 rows have their six photo slots recycled.
        if (photoRecyclerView != null && photoRecyclerView.getAdapter() != null) {
            for (int i = 0; i < photoRecyclerView.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder rowHolder =
                    photoRecyclerView.findViewHolderForAdapterPosition(i);
                if (rowHolder instanceof PhotoGalleryRowAdapter.PhotoGalleryRowViewHolder && rowHolder != null && rowHolder.itemView != null) {
                    AppHelper.recycleImageBitmap((ImageView) rowHolder.itemView.findViewById(R.id.gallery_photo_1));
                    AppHelper.recycleImageBitmap((ImageView) rowHolder.itemView.findViewById(R.id.gallery_photo_2));
                    AppHelper.recycleImageBitmap((ImageView) rowHolder.itemView.findViewById(R.id.gallery_photo_3));
                    AppHelper.recycleImageBitmap((ImageView) rowHolder.itemView.findViewById(R.id.gallery_photo_4));
                    AppHelper.recycleImageBitmap((ImageView) rowHolder.itemView.findViewById(R.id.gallery_photo_5));
                    AppHelper.recycleImageBitmap((ImageView) rowHolder.itemView.findViewById(R.id.gallery_photo_6));
                }
            }
            // The cast relies on the adapter set in onCreateDialog. Emptying rows and notifying
            // leaves no row that could rebind a recycled bitmap.
            PhotoGalleryRowAdapter photoGalleryRowAdapter = ((PhotoGalleryRowAdapter) photoRecyclerView.getAdapter());
            if (photoGalleryRowAdapter.rows != null) {
                photoGalleryRowAdapter.rows.clear();
            }
            photoGalleryRowAdapter.notifyDataSetChanged();
        }
        // Only a hint to the runtime; collection is not guaranteed.
        System.gc();
    }

    /**
     * Tapping the phone tab calls setActivePhoneGallery with the root view captured here.
     */
    private void setPhoneGalleryOnClick(View view) {
        LinearLayout phoneGallery = view.findViewById(R.id.phone_gallery);
        AppHelper.setClickListenerRecursive(phoneGallery, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivePhoneGallery(view);
            }
        });
    }

    /**
     * Tapping the search tab calls setActiveSearchInternet with the root view captured here.
     */
    private void setSearchInternetOnClick(View view) {
        LinearLayout searchInternet = view.findViewById(R.id.search_internet);
        AppHelper.setClickListenerRecursive(searchInternet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveSearchInternet(view);
            }
        });
    }

    /**
     * Shows the search container, hides the gallery list, and gives the search tab the active icon
     * and colorPrimaryDark text while the phone tab reverts.
     */
    private void setActiveSearchInternet(View view) {
        searchContainer.setVisibility(View.VISIBLE);
        photoRecyclerView.setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.photo_gallery_image)).setImageResource(R.drawable.ic_gallery);
        ((ImageView) view.findViewById(R.id.internet_search_image)).setImageResource(R.drawable.ic_web_search_active);
        ((TextView) view.findViewById(R.id.photo_gallery_text)).setTextColor(getResources().getColor(R.color.colorPrimaryText));
        ((TextView) view.findViewById(R.id.internet_search_text)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Mirror of setActiveSearchInternet: the gallery list is shown, search is hidden, and the
     * phone tab takes the active icon and color.
     */
    private void setActivePhoneGallery(View view) {
        photoRecyclerView.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.photo_gallery_image)).setImageResource(R.drawable.ic_gallery_active);
        ((ImageView) view.findViewById(R.id.internet_search_image)).setImageResource(R.drawable.ic_web_search);
        ((TextView) view.findViewById(R.id.photo_gallery_text)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        ((TextView) view.findViewById(R.id.internet_search_text)).setTextColor(getResources().getColor(R.color.colorPrimaryText));
    }

    /**
     * The only way to set disableBack, which onCreateDialog reads to hide the back button and to
     * change the back-key handling.
     */
    public PhotoGallery(boolean disableBack) {
        this.disableBack = disableBack;
    }

    /**
     * Used when the framework recreates the fragment; disableBack then stays false.
     */
    public PhotoGallery() {
    }

    /**
     * Null unless onCreate read it from the arguments.
     */
    public GALLERY_TYPE defaultGalleryType;

    /**
     * Argument keys read in onCreate: the tab's constant name and the preset query.
     */
    public static final String GALLERY_TYPE_KEY = "gallery_type";
    public static final String GALLERY_QUERY = "gallery_query";
}
