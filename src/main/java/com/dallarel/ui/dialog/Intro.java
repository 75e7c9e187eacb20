/*
 * Runs a full-screen, five-page onboarding dialog built on a ViewPager with dot indicators, whose
 * last page turns into a subscription offer when billing has a product to sell. Each page
 * selection updates pageNumber and the dots, and also shows or hides the offer views; pages after
 * the first also ask billing to load prices. The Next button, the back key on the last page and a
 * drag past the last page all end the intro the same way: showProOverIfNeeded when
 * proAfterIntroEnabled is on, otherwise dismissIntroDialog. Showing the dialog starts the demo
 * image download if files are missing, and dismissing it starts the activity's segmentation flow.
 */
package com.dallarel.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.util.AppHelper;
import app.main.AdManager;
import app.stickers.ui.IntroPagerAdapter;
import app.stickers.task.DemoPhotoDownloadTask;
import app.gallery.DemoGalleryImages;
import app.ui.ProFeature;
import app.billing.BillingManager;
import app.analytics.AnalyticsLogger;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;
import com.dallarel.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The hosting activity must be a MainActivity, because nearly every callback here casts
 * getActivity() to it.
 */
public class Intro extends DialogFragment implements DialogInterface.OnShowListener {

    public static final String INTRO_DIALOG_SHOWN = "intro_shown";

    /**
     * Index of the page the dots currently highlight, written only by updatePageNumber; the back
     * handler compares it with the adapter's last index to decide whether back ends the intro.
     */
    public int pageNumber;

    // Starts downloading the demo images when any of them is missing on disk.
    private void fetchDemoObjects() {
        // With no attached activity there is no files directory to check, so nothing is fetched.
        if (getActivity() == null) {
            return;
        }
        boolean allDemoExist = true;
        MainActivity mainActivity = (MainActivity) getActivity();
        // The flag stays true only while every demo file exists, and the loop stops at the first
        // missing one, since a single missing file is enough to start the download.
        for (String demoUrl : DemoGalleryImages.getDemoUrls()) {
            allDemoExist &= DemoPhotoDownloadTask.getDemoPhotoFile(AppHelper.getAppFilesDir(mainActivity), demoUrl).exists();
            if (!allDemoExist) {
                break;
            }
        }
        // The download covers the demo URLs and the background URLs together, even though only the
        // demo files were checked for existence above.
        if (!allDemoExist) {
            DemoPhotoDownloadTask downloadTask = new DemoPhotoDownloadTask((MainActivity) getActivity());
            List<String> allDemoUrls = new ArrayList<>(6);
            allDemoUrls.addAll(DemoGalleryImages.getDemoUrls());
            allDemoUrls.addAll(DemoGalleryImages.getBackgroundUrls());
            AppHelper.executeTask(downloadTask, allDemoUrls);
        }
    }

    /**
     * Opens the pro dialog for the intro only when the remote config enables it and the user has
     * not already bought pro.
     */
    private void showPro() {
        if (AdManager.getInstance(getActivity()).config.introProOverEnabled && !AdManager.getInstance(getActivity()).isPro) {
            ((MainActivity) getActivity()).showProDialog(ProFeature.INTRO);
        }
    }

    /**
     * Builds the five pages in display order: welcome, AI, filters, stickers and purchase. That
     * order must match the five dots and the index 4 checks in the page listener. The purchase
     * page has an empty caption; at index 4 onPageSelected makes the subscribe controls visible
     * instead.
     */
    private List<IntroPagerAdapter.IntroPage> buildContents() {
        List<IntroPagerAdapter.IntroPage> contents = new ArrayList<>(3);

        contents.add(new IntroPagerAdapter.IntroPage(
                R.drawable.intro_welcome,
                getActivity().getResources().getString(R.string.intro_welcome)
        ));
        contents.add(new IntroPagerAdapter.IntroPage(
                R.drawable.intro_ai,
                getActivity().getResources().getString(R.string.intro_ai)
        ));
        contents.add(new IntroPagerAdapter.IntroPage(
                R.drawable.intro_filters_result,
                getActivity().getResources().getString(R.string.intro_filters)
        ));
        contents.add(new IntroPagerAdapter.IntroPage(
                R.drawable.intro_stickers_1,
                getActivity().getResources().getString(R.string.intro_stickers)
        ));
        contents.add(new IntroPagerAdapter.IntroPage(
                R.drawable.intro_purchase,
                ""
        ));
        return contents;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is dismissed at once, so the intro is only ever shown when show()
        // adds a fresh instance, never rebuilt from saved state.
        if (savedInstanceState != null) {
            dismiss();
        }
        // setStyle only affects dialogs created after the call, and onCreate runs before
        // onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.Intro);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, because setContentView below attaches the layout to the
        // dialog window.
        final View layout = inflater.inflate(R.layout.intro, null);
        final ViewPager pages = layout.findViewById(R.id.intro_pages);
        final IntroPagerAdapter adapter = new IntroPagerAdapter(buildContents(), (MainActivity) getActivity());
        pages.setAdapter(adapter);
        pages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last state reported by onPageScrollStateChanged. It is read before it is
            // overwritten, so during that callback it still holds the previous state.
            public int scrollState;

            // Ends the intro the same way the Next button does, but only when the pager is on its
            // last index, which is 4 for the five pages.
            private void finishIntroOnLastPage() {
                int lastPageIndex = pages.getAdapter().getCount() - 1;
                if (pages.getCurrentItem() == lastPageIndex) {
                    if (((MainActivity) getActivity()).getAppConfig().proAfterIntroEnabled) {
                        ((MainActivity) getActivity()).showProOverIfNeeded();
                    } else {
                        ((MainActivity) getActivity()).dismissIntroDialog();
                    }
                }
            }

            private boolean isScrollStateSettling() {
                return scrollState == ViewPager.SCROLL_STATE_SETTLING;
            }

            // This method receives the new state while scrollState still holds the old one. A
            // switch to IDLE that comes after SETTLING marks the end of a page-change animation
            // and is ignored. Any other switch to IDLE, such as one straight from DRAGGING, ends
            // the intro if the last page is current.
            private void handleScrollState(final int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    finishIntroUnlessSettling();
                }
            }

            private void finishIntroUnlessSettling() {
                if (!isScrollStateSettling()) {
                    finishIntroOnLastPage();
                }
            }

            // Scroll offsets are not used; only selection and state changes matter here.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dots and pageNumber are updated before the branch, so the back handler sees
                // the new index even when this selection dismisses the intro.
                updatePageNumber(position, layout);
                // Index 4 is the purchase page, the last of the five built by buildContents.
                if (position == 4) {
                    // Pro users, and configs with introProOverEnabled off, get the intro dismissed
                    // here.
                    if (((AdManager)null).getInstance(getActivity()).isPro
                            || !((MainActivity)getActivity()).getAppConfig().introProOverEnabled) {
                        ((MainActivity)getActivity()).dismissIntroDialog();
                    }
                    // The offer is shown only when billing reports a purchase product; without
                    // one, the intro is closed.
                    if (AdManager.getInstance(getActivity()).getPurchaseProduct() != null) {
                        // Next is made INVISIBLE rather than GONE, so it keeps its space in the
                        // layout while the subscribe button appears.
                        layout.findViewById(R.id.intro_next).setVisibility(View.INVISIBLE);
                        layout.findViewById(R.id.subscribe_intro).setVisibility(View.VISIBLE);
                        layout.findViewById(R.id.pro_docs_container).setVisibility(View.VISIBLE);
                        layout.findViewById(R.id.full_subscribe_price).setVisibility(View.VISIBLE);
                        AppHelper.showProSubscribeDesc((TextView) layout.findViewById(R.id.full_subscribe_price), ((MainActivity) getActivity()));
                        ((MainActivity)getActivity()).proButtonAnimation(layout.findViewById(R.id.subscribe_intro));
                        TextView fastSubscribe = layout.findViewById(R.id.fast_subscribe_subscribe);
                        if(((MainActivity)getActivity()).getAppConfig().tryFreeEnabled) {
                            fastSubscribe.setText(((MainActivity)getActivity()).getResources().getString(R.string.pro_free));
                        } else {
                            fastSubscribe.setText(((MainActivity)getActivity()).getResources().getString(R.string.pro_free_and_subscribe));
                        }
                        AppHelper.applyFullscreenFlags(((MainActivity) getActivity()).getIntroDialog().getDialog(), ((MainActivity) getActivity()));
                        // The displayed event records the intro as the source of the offer, under
                        // the key "outgoing".
                        Bundle params = new Bundle();
                        params.putString("outgoing", ProFeature.INTRO.name());
                        ((MainActivity)getActivity()).logEvent("pro_dialog_displayed", params);
                    } else {
                        ((MainActivity) getActivity()).dismissIntroDialog();
                    }
                } else {
                    // Selecting any page other than 4 restores Next and hides the offer views,
                    // which undoes the changes above when the user swipes back from the purchase
                    // page.
                    layout.findViewById(R.id.intro_next).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.subscribe_intro).setVisibility(View.GONE);
                    layout.findViewById(R.id.pro_docs_container).setVisibility(View.INVISIBLE);
                    layout.findViewById(R.id.full_subscribe_price).setVisibility(View.INVISIBLE);
                    // On every page from index 1 on, billing is checked. If it is not ready, the
                    // subscription query is retried so that prices can be loaded before the
                    // purchase page. A thrown exception is reported to Crashlytics, and the retry
                    // event is logged either way.
                    if (position > 0 && getActivity() != null) {
                        BillingManager manager = AdManager.getInstance(getActivity()).purchaseManager;
                        if (manager != null) {
                            if (!manager.isReady()) {
                                try {
                                    manager.querySubscriptions(null);
                                } catch (Exception exc) {
                                    FirebaseCrashlytics.getInstance().recordException(exc);
                                }
                                AnalyticsLogger.logEvent((MainActivity)getActivity(), "intro_prices_retry_load");
                            } else {
                                AnalyticsLogger.logEvent((MainActivity)getActivity(), "intro_prices_loaded");
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Order matters here: handleScrollState must see the previous state in
                // scrollState, so the field is updated only after it runs.
                handleScrollState(state);
                scrollState = state;
            }
        });

        // Next advances one page. On the last page it either goes to the pro screen or closes the
        // intro, depending on proAfterIntroEnabled.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = pages.getCurrentItem();
                if (current < (adapter.getCount() - 1)) {
                    pages.setCurrentItem(++current);
                } else {
                    if (((MainActivity)getActivity()).getAppConfig().proAfterIntroEnabled) {
                        ((MainActivity)getActivity()).showProOverIfNeeded();
                    } else {
                        ((MainActivity) getActivity()).dismissIntroDialog();
                    }
                }
            }
        };
        // Picks the trial product by ad state: the monthly trial when ads are not allowed,
        // otherwise the weekly one. The click is logged in both cases.
        View.OnClickListener proListener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager manager = AdManager.getInstance(v.getContext()).purchaseManager;
                if(!AdManager.getInstance(v.getContext()).isAdsAllowed()) {
                    manager.launchPurchaseFlow(getActivity(), "com.dallarel.pro.monthly.trial");
                } else {
                    manager.launchPurchaseFlow(getActivity(), "com.dallarel.pro.weekly.trial");
                }
                AnalyticsLogger.logEvent((MainActivity)getActivity(), "intro_buy_click");
            }
        };

        layout.findViewById(R.id.intro_next).setOnClickListener(listener);
        layout.findViewById(R.id.subscribe_intro).setOnClickListener(proListener);
        // Each legal link below does nothing once the fragment is detached, because getActivity()
        // is then null.
        layout.findViewById(R.id.pro_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) {
                    ((MainActivity)getActivity()).openTermsPage();
                }
            }
        });
        layout.findViewById(R.id.pro_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) {
                    ((MainActivity)getActivity()).openPrivacyPolicy();
                }
            }
        });
        layout.findViewById(R.id.pro_how_unsubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) {
                    ((MainActivity)getActivity()).openUnsubscribePage();
                }
            }
        });

        // Page 0 is marked here because the pager does not report onPageSelected for its initial
        // page.
        updatePageNumber(0, layout);

        // Back is routed through the pager instead of simply closing the dialog. The last-page
        // case is decided by pageNumber, which onPageSelected keeps equal to the pager's current
        // item; with five pages that index is 4.
        Dialog d = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (pageNumber == pages.getAdapter().getCount() - 1) {
                    if(getActivity() != null) {
                        AnalyticsLogger.logEvent((MainActivity)getActivity(), "pro_dialog_back_click");
                    }
                    // With proBackDisabled, back is consumed on the last page and the dialog stays
                    // open.
                    if(getActivity() != null && ((MainActivity)getActivity()).getAppConfig() != null &&
                            ((MainActivity)getActivity()).getAppConfig().proBackDisabled) {
                        return;
                    }
                    if (((MainActivity)getActivity()).getAppConfig().proAfterIntroEnabled) {
                        ((MainActivity)getActivity()).showProOverIfNeeded();
                    } else {
                        ((MainActivity) getActivity()).dismissIntroDialog();
                        // Only this path lets the dialog handle back itself. With proAfterIntroEnabled
                        // the dialog stays under the pro screen.
                        super.onBackPressed();
                    }
                } else {
                    // Back moves on to the next page until the last one is reached.
                    pages.setCurrentItem(pages.getCurrentItem() + 1);
                }
            }
        };
        // requestWindowFeature must run before setContentView, because window features cannot be
        // requested once content has been added.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setContentView(layout);
        // A transparent background together with MATCH_PARENT size lets the intro layout fill the
        // screen without the default dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().setGravity(Gravity.CENTER);
        // onShow starts the demo image check once the window is on screen, not when the fragment
        // is created.
        d.setOnShowListener(this);

        return d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Each dismissal, whether through dismissIntroDialog or the back key, hands control to the
        // activity's segmentation flow, unless the fragment is already detached.
        if(getActivity() != null) {
            ((MainActivity) getActivity()).startSegmentationFlow();
        }
    }

    /**
     * Stores the index and makes exactly one of the five dots white and the rest gray; for
     * example, index 2 lights the third dot. An index outside 0 to 4 updates pageNumber but leaves
     * the dots as they were.
     */
    private void updatePageNumber(int pageNumber, View layout) {
        this.pageNumber = pageNumber;

        ImageView dot0 = layout.findViewById(R.id.intro_page_0);
        ImageView dot1 = layout.findViewById(R.id.intro_page_1);
        ImageView dot2 = layout.findViewById(R.id.intro_page_2);
        ImageView dot3 = layout.findViewById(R.id.intro_page_3);
        ImageView dot4 = layout.findViewById(R.id.intro_page_4);

        switch (pageNumber) {
            case 0:
                dot0.setImageResource(R.drawable.intro_circle_white);
                dot1.setImageResource(R.drawable.intro_circle_gray);
                dot2.setImageResource(R.drawable.intro_circle_gray);
                dot3.setImageResource(R.drawable.intro_circle_gray);
                dot4.setImageResource(R.drawable.intro_circle_gray);
                break;
            case 1:
                dot0.setImageResource(R.drawable.intro_circle_gray);
                dot1.setImageResource(R.drawable.intro_circle_white);
                dot2.setImageResource(R.drawable.intro_circle_gray);
                dot3.setImageResource(R.drawable.intro_circle_gray);
                dot4.setImageResource(R.drawable.intro_circle_gray);
                break;
            case 2:
                dot0.setImageResource(R.drawable.intro_circle_gray);
                dot1.setImageResource(R.drawable.intro_circle_gray);
                dot2.setImageResource(R.drawable.intro_circle_white);
                dot3.setImageResource(R.drawable.intro_circle_gray);
                dot4.setImageResource(R.drawable.intro_circle_gray);
                break;
            case 3:
                dot0.setImageResource(R.drawable.intro_circle_gray);
                dot1.setImageResource(R.drawable.intro_circle_gray);
                dot2.setImageResource(R.drawable.intro_circle_gray);
                dot3.setImageResource(R.drawable.intro_circle_white);
                dot4.setImageResource(R.drawable.intro_circle_gray);
                break;
            case 4:
                dot0.setImageResource(R.drawable.intro_circle_gray);
                dot1.setImageResource(R.drawable.intro_circle_gray);
                dot2.setImageResource(R.drawable.intro_circle_gray);
                dot3.setImageResource(R.drawable.intro_circle_gray);
                dot4.setImageResource(R.drawable.intro_circle_white);
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Returns early if the fragment is no longer attached; otherwise it checks the demo files
        // and may start their download.
        if (getActivity() == null) {
            return;
        }
        fetchDemoObjects();
    }

    // Committing after the state is saved throws; that case is only reported.
    @Override
    public void show(FragmentManager fm, String tag) {
        // Uses a plain commit rather than commitAllowingStateLoss, so a call made after the state
        // is saved is dropped instead of shown.
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
    }
}
