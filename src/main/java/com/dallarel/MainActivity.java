/*
 * Runs the editing screen from the first photo to the saved picture. onCreate reads resource
 * settings, sets up the process-wide image loader, and registers Pro-status and purchase-cancel
 * callbacks on AdManager. It then wires the canvas, the strips, the layers list and the buttons,
 * and starts loading the segmentation model. A chosen photo goes through BitmapLoadTask into
 * onPhotoLoaded, which either segments it or makes it the background, depending on the galleryMode
 * set by the last showPhotoChooser call. Layers are three parallel sequences kept at equal
 * indexes: the sticker view's stack, layersAdapter.names and layersAdapter.categories. Filter
 * effects stay pending until applyPendingEffect or rollbackEffect resolves them, and Pro state
 * read from AdManager gates layers, filters, sticker locks, the watermark and the search cooldown.
 */
package com.dallarel;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallarel.model.GalleryMode;
import com.dallarel.model.Image;
import com.dallarel.model.StickersCategory;
import com.dallarel.model.StickersPreviewRow;
import com.dallarel.segmentation.BrushView;
import com.dallarel.ui.dialog.ConfirmExit;
import com.dallarel.ui.dialog.Feedback;
import com.dallarel.ui.dialog.FeedbackStars;
import com.dallarel.ui.dialog.Intro;
import com.dallarel.ui.dialog.Loading;
import com.dallarel.ui.dialog.PersonalizationAds;
import com.dallarel.ui.dialog.PhotoChooser;
import com.dallarel.ui.dialog.PhotoGallery;
import com.dallarel.ui.dialog.PhotoSavedDialog;
import com.dallarel.ui.dialog.Pro;
import com.dallarel.ui.dialog.ProAfterPurchase;
import com.dallarel.ui.dialog.ProOver;
import com.dallarel.ui.dialog.ProRewardedDialog;
import com.dallarel.ui.dialog.StickersShop;
import com.dallarel.ui.dialog.StoragePermissionRequest;
import com.dallarel.ui.dialog.StoragePermissionSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.gallery.StickerUrlCatalog;
import app.main.AdManager;
import app.segmentation.SegmentationProcessor;
import app.stickers.task.BitmapLoadTask;
import app.stickers.ui.LayerDragCallback;
import app.stickers.ui.LayerSelectionAdapter;
import app.stickers.ui.StickerAdapter;
import app.stickers.ui.StickersAdapter;
import app.stickers.ui.StickersPreviewAdapter;
import app.ui.ProFeature;
import app.ui.RemoteConfig;
import app.ui.StickerController;
import app.util.AppHelper;
import b.g.a.a.e_2;
import b.g.a.a.h_2;

/**
 * Start screen: a background photo under a canvas of sticker layers, with the layers list, the
 * stickers and filters strips, the action bars and the cut-out brush. It creates the dialogs, the
 * image loader, the segmentation processor and the sticker controller, and joins them into the
 * flow: intro, photo choice, cut-out, stickers, filters, save.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the intro flag, the feedback counter and
     * flag, the last search time and the search cache.
     */
    public static final String PREFERENCES = "PREFERENCE";
    public static final String SEARCH_LAST_TIME_KEY = "search_last_time";
    public static final String SEARCH_CACHE_KEY = "search_cache";
    /**
     * Matched in onRequestPermissionsResult; results with any other code reach the base class and
     * are otherwise ignored.
     */
    public static final int STORAGE_PERMISSION_REQUEST = 1;

    /**
     * Handed to the sticker controller; the delete icon's handler reads the activity from it.
     */
    public static class StickerDeleteListener implements StickerController.StickerDeleteCallback {
        public MainActivity activity;

        public StickerDeleteListener(MainActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Adapter of R.id.layers: one row per sticker layer, in the sticker view's stack order.
     */
    public LayerSelectionAdapter layersAdapter;
    /**
     * Adapter of R.id.stickers, the strip of one category's stickers.
     */
    public StickersAdapter stickersAdapter;

    private StickerView stickerView;
    private ImageView backgroundView;
    private BrushView brushView;
    private View cutOutPanel;
    private RecyclerView filtersView;
    /**
     * Created in onCreate. Its overlay and stickerMask fields are read once segmentation ends, in
     * startSegmentation and finishCutOut.
     */
    private SegmentationProcessor segmentationProcessor;
    // Held here because the segment task keeps the picture only weakly.
    private Bitmap segmentationInput;
    /**
     * The committed background. rollbackEffect puts it back on the view, and applyPendingEffect
     * replaces it with pendingBackground.
     */
    private Bitmap background;
    /**
     * Set by showPhotoChooser and read in onPhotoLoaded to decide whether a loaded photo is
     * segmented or becomes the background.
     */
    private GalleryMode galleryMode = GalleryMode.SEGMENTATION;
    private StickersCategory stickersCategory;
    // Feature of the last pro dialog, logged as the purchase source.
    private ProFeature proFeature;

    // The sticker the filters strip previews, its drawable before a pending effect, and a pending
    // background effect.
    private h_2 filterSticker;
    /**
     * Set only by the first sticker preview, so trying several effects in a row still rolls back
     * to the drawable from before the first one.
     */
    private Drawable filterOriginal;
    private Bitmap pendingBackground;

    /**
     * Each field holds the last instance shown. The dismiss and isShowing helpers accept null and
     * dialogs that were never added.
     */
    private Intro introDialog;
    private PhotoChooser photoChooserDialog;
    private PhotoGallery photoGalleryDialog;
    private StickersShop stickersShopDialog;
    private Pro proDialog;
    private PhotoSavedDialog photoSavedDialog;
    private Loading loadingDialog;

    // Settings, read from resources in onCreate.
    private String searchUrl;
    private String searchUser;
    private String searchPassword;
    private String topQueriesUrl;
    private String topQueriesUser;
    private String topQueriesPassword;
    private String apiKey;
    private String imageSearchApiUrl;
    // Static: DemoGalleryImages builds the demo photo URLs without an activity.
    private static String demoPhotosUrl;
    private long imageLimit;
    private int retryTimeoutMs;
    private int searchTimeoutMs;
    private int searchResultLimit;
    private int searchPageSize;
    private boolean debugSearch;

    /**
     * One listener is shared by every stickers shop: it closes the shop and reopens the chooser in
     * cut-out mode with back allowed.
     */
    private final View.OnClickListener createStickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissStickersShopDialog();
            showPhotoChooser(GalleryMode.SEGMENTATION, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read before anything else, because the getters below simply return these fields.
        readSettings();
        initImageLoader();
        // Sets this activity's Pro and cancel callbacks on the app-wide AdManager; a recreated
        // activity overwrites those of the previous one.
        initAdManager();
        initCanvas();
        initStickers();
        initLayers();
        initButtons();
        segmentationProcessor = new SegmentationProcessor(getApplicationContext());
        // The model load starts now, while the intro or chooser is on screen, rather than when a
        // photo arrives.
        SegmentationProcessor.loadModelAsync(this);
        // A recreated activity gets no start dialogs; the restored dialogs dismiss themselves.
        if (savedInstanceState == null) {
            showStartDialogs();
        }
    }

    /**
     * Copies string, integer and boolean resources into fields without checking them, so an empty
     * string or a zero is returned as is.
     */
    private void readSettings() {
        searchUrl = getString(R.string.main_search_url);
        searchUser = getString(R.string.main_search_user);
        searchPassword = getString(R.string.main_search_password);
        topQueriesUrl = getString(R.string.main_top_queries_url);
        topQueriesUser = getString(R.string.main_top_queries_user);
        topQueriesPassword = getString(R.string.main_top_queries_password);
        apiKey = getString(R.string.main_image_search_key);
        imageSearchApiUrl = getString(R.string.main_image_search_api_url);
        // Assigned on each onCreate, so it holds the value read by the most recently created
        // activity.
        demoPhotosUrl = getString(R.string.main_demo_photos_url);
        imageLimit = getResources().getInteger(R.integer.main_image_limit);
        retryTimeoutMs = getResources().getInteger(R.integer.main_retry_timeout_ms);
        searchTimeoutMs = getResources().getInteger(R.integer.main_search_timeout_ms);
        searchResultLimit = getResources().getInteger(R.integer.main_search_result_limit);
        searchPageSize = getResources().getInteger(R.integer.main_search_page_size);
        debugSearch = getResources().getBoolean(R.bool.main_debug_search);
    }

    /**
     * The loader is a process-wide singleton. On a recreated activity it is already inited and is
     * kept as it is.
     */
    private void initImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // NORM_PRIORITY 5 minus 2 gives priority 3 for both the three-thread FIFO executor and the
        // pool for cached images.
        int priority = Thread.NORM_PRIORITY - 2;
        Point display = AppHelper.getDisplaySize(this);
        // Memory-cached bitmaps are capped at the display size, and the disk cache has no size
        // limit. The default options keep pictures out of the memory cache and off disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .taskExecutor(AppHelper.createExecutor(3, priority, QueueProcessingType.FIFO))
                .taskExecutorForCachedImages(Executors.newCachedThreadPool(AppHelper.createThreadFactory(priority, "uil-cached-")))
                .memoryCacheExtraOptions(display.x, display.y)
                .diskCache(new UnlimitedDiskCache(AppHelper.getDiskCacheDir(this, true)))
                .defaultDisplayImageOptions(createImageLoaderOptions(false))
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initAdManager() {
        AdManager adManager = AdManager.getInstance(this);
        adManager.proStatusListener = this::onProStatusChanged;
        // Checked because the billing field is null while AdManager is being built.
        if (adManager.purchaseManager != null) {
            adManager.purchaseManager.cancelCallback = this::onPurchaseCancelled;
        }
    }

    private void initCanvas() {
        stickerView = findViewById(R.id.sticker_view);
        backgroundView = findViewById(R.id.main_background);
        brushView = findViewById(R.id.brush_view);
        cutOutPanel = findViewById(R.id.cut_out_panel);
        filtersView = findViewById(R.id.filters);
        // Horizontal strip whose adapter is set later by updateFilterAdapter, each time a picture
        // becomes the filter subject.
        filtersView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Not kept in a field; the action listener is an empty anonymous class.
        new StickerController(stickerView, new StickerDeleteListener(this), new StickerController.StickerActionListener() {
        });
    }

    private void initStickers() {
        // Starts on the first declared category. If that were MY_STICKERS, the catalog would
        // return an empty list and the strip would start empty.
        stickersCategory = StickersCategory.values()[0];
        // Copied into a new list, so the adapter does not hold the list the catalog returned.
        List<String> urls = new ArrayList<>(new StickerUrlCatalog().getStickerUrls(stickersCategory));
        stickersAdapter = new StickersAdapter(urls, stickersCategory, this);
        RecyclerView stickers = findViewById(R.id.stickers);
        stickers.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        stickers.setAdapter(stickersAdapter);
    }

    /**
     * The layers list with its drag helper. The helper's long-press drag is off, so a long press on
     * a row starts the drag here.
     */
    private void initLayers() {
        // names and categories start empty. addStickerLayer and removeStickerAt keep them the same
        // length as the sticker view's stack.
        layersAdapter = new LayerSelectionAdapter(new ArrayList<String>(), this);
        layersAdapter.categories = new ArrayList<>();
        final RecyclerView layers = findViewById(R.id.layers);
        layers.setLayoutManager(new LinearLayoutManager(this));
        layers.setAdapter(layersAdapter);
        // Drag moves go through LayerDragCallback on this same adapter.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(new LayerDragCallback(layersAdapter));
        touchHelper.attachToRecyclerView(layers);
        final GestureDetector longPress = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Null when the press lands outside any row; nothing is dragged then.
                View row = layers.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    touchHelper.startDrag(layers.getChildViewHolder(row));
                }
            }
        });
        layers.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The detector only watches. Returning false leaves every touch to the list and
                // the drag helper, so taps and scrolls keep working.
                longPress.onTouchEvent(e);
                return false;
            }
        });
    }

    private void initButtons() {
        // Background photo: the chooser opens in BACKGROUND mode with back allowed.
        findViewById(R.id.main_photo).setOnClickListener(v -> showPhotoChooser(GalleryMode.BACKGROUND, false));
        findViewById(R.id.main_stickers).setOnClickListener(v -> showStickersShop());
        findViewById(R.id.main_save).setOnClickListener(v -> savePicture());
        // Apply and Cancel of the filters bar settle the pending effect through commitEffect and
        // rollbackEffect.
        findViewById(R.id.filters_apply).setOnClickListener(v -> commitEffect());
        findViewById(R.id.filters_cancel).setOnClickListener(v -> rollbackEffect());
        findViewById(R.id.cut_out_brush).setOnClickListener(v -> brushView.setCurrentMode(BrushView.BrushMode.BRUSH));
        findViewById(R.id.cut_out_eraser).setOnClickListener(v -> brushView.setCurrentMode(BrushView.BrushMode.ERASER));
        findViewById(R.id.cut_out_done).setOnClickListener(v -> finishCutOut());
    }

    /**
     * First start: the intro (its dismissal starts the cut-out flow) and, for a user who gets ads
     * (not pro), the personalised-ads notice. Later starts go straight to the cut-out flow.
     */
    private void showStartDialogs() {
        // The flag is written before the intro shows, so a user who leaves during the intro goes
        // straight to the cut-out flow on the next start.
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (prefs.getBoolean(Intro.INTRO_DIALOG_SHOWN, false)) {
            startSegmentationFlow();
            return;
        }
        prefs.edit().putBoolean(Intro.INTRO_DIALOG_SHOWN, true).apply();
        introDialog = new Intro();
        introDialog.show(getSupportFragmentManager(), "intro");
        // Pro state is read at this moment; if billing reports a purchase later, the notice has
        // already been shown.
        if (!isProUser()) {
            new PersonalizationAds().show(getSupportFragmentManager(), "personalization_ads");
        }
    }

    // ---- Config and analytics ----

    // The lists recycle the picture a cell showed when they rebind it, so no picture is shared
    // through a memory cache (the canvas gets its own), and the view lets go of it before loading.
    public static DisplayImageOptions createImageLoaderOptions(boolean cacheOnDisk) {
        // considerExifParams turns photos upright by their EXIF orientation. ARGB_8888 keeps full
        // colour and alpha at four bytes per pixel.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Static form of getStickerView, for callers that hold only the activity.
     */
    public static StickerView getStickerViewOf(MainActivity activity) {
        return activity.getStickerView();
    }

    /**
     * Right-to-left languages put the ad attribution on the right.
     */
    public static boolean isAttributionOnRight() {
        // Uses the default locale's direction, such as Arabic or Hebrew giving RTL, not the view's
        // resolved layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Always the same RemoteConfig object, which AdManager stores under both of its config fields.
     */
    public RemoteConfig getAppConfig() {
        return AdManager.getInstance(this).remoteConfig;
    }

    public RemoteConfig getConfig() {
        return getAppConfig();
    }

    public void logEvent(String name, Bundle params) {
        AdManager.getInstance(this).analytics.logEvent(name, params);
    }

    /**
     * A new animation on every call, so each spinner runs its own.
     */
    public Animation loadRotateAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.rotate);
    }

    /**
     * Either flag counts. proDialogShown is set as soon as a verified purchase is found, and isPro
     * follows later in the billing listener, so this can be true before isPro is.
     */
    private boolean isProUser() {
        AdManager adManager = AdManager.getInstance(this);
        return adManager.isPro || adManager.proDialogShown;
    }

    /**
     * Looked up on every call; the framework returns the same preferences object for the same
     * name.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    // ---- Dialogs ----

    private static boolean isShowing(DialogFragment dialog) {
        // False for a null dialog, for one whose Dialog has not been created yet, and for a hidden
        // one.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    private static void dismiss(DialogFragment dialog) {
        // isAdded skips dialogs that were never shown or were already removed.
        // dismissAllowingStateLoss also works after the state has been saved, but the dismissal is
        // then not restored.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public Intro getIntroDialog() {
        return introDialog;
    }

    public void dismissIntroDialog() {
        dismiss(introDialog);
    }

    private void showPhotoChooser(GalleryMode mode, boolean disableBack) {
        // The mode is set before the dialog opens, so any photo picked from it, or from a gallery
        // opened from it, uses this mode.
        galleryMode = mode;
        photoChooserDialog = new PhotoChooser(disableBack);
        photoChooserDialog.show(getSupportFragmentManager(), "photo_chooser");
    }

    public PhotoChooser getPhotoChooserDialog() {
        return photoChooserDialog;
    }

    public boolean isPhotoChooserShowing() {
        return isShowing(photoChooserDialog);
    }

    public void dismissPhotoChooserDialog() {
        dismiss(photoChooserDialog);
    }

    public void showPhotoGallery(PhotoGallery.GALLERY_TYPE type, String query, boolean disableBack) {
        // Type and query go in as arguments so a recreated dialog can read them again; the type is
        // stored by its enum name.
        PhotoGallery gallery = new PhotoGallery(disableBack);
        Bundle args = new Bundle();
        args.putString(PhotoGallery.GALLERY_TYPE_KEY, type.name());
        args.putString(PhotoGallery.GALLERY_QUERY, query);
        gallery.setArguments(args);
        gallery.show(getSupportFragmentManager(), "photo_gallery");
        // isPhotoGalleryShowing stays false until the fragment has created its Dialog, so page
        // loads that finish earlier drop their rows.
        photoGalleryDialog = gallery;
    }

    public PhotoGallery getPhotoGalleryDialog() {
        return photoGalleryDialog;
    }

    public boolean isPhotoGalleryShowing() {
        return isShowing(photoGalleryDialog);
    }

    public void dismissPhotoGalleryDialog() {
        dismiss(photoGalleryDialog);
    }

    /**
     * The search runs in the photo gallery's search tab.
     */
    public PhotoGallery getSearchDialog() {
        return photoGalleryDialog;
    }

    public boolean isSearchDialogActive() {
        // True only while the gallery is up and its search container exists and is visible.
        return isPhotoGalleryShowing() && photoGalleryDialog.searchContainer != null
                && photoGalleryDialog.searchContainer.getVisibility() == View.VISIBLE;
    }

    private void showStickersShop() {
        // Every new shop gets the shared createStickerListener.
        stickersShopDialog = new StickersShop(createStickerListener);
        stickersShopDialog.show(getSupportFragmentManager(), "stickers_shop");
    }

    public StickersShop getStickersShopDialog() {
        return stickersShopDialog;
    }

    public boolean isStickersShopShowing() {
        return isShowing(stickersShopDialog);
    }

    public void dismissStickersShopDialog() {
        dismiss(stickersShopDialog);
    }

    public void dismissPhotoSavedDialog() {
        dismiss(photoSavedDialog);
    }

    public void showLoadingDialog() {
        // Any earlier loading dialog is dismissed first, so at most one is on screen.
        dismissLoadingDialog();
        loadingDialog = new Loading();
        loadingDialog.show(getSupportFragmentManager(), "loading");
    }

    public void dismissLoadingDialog() {
        dismiss(loadingDialog);
    }

    public void showProDialog(ProFeature feature) {
        proFeature = feature;
        proDialog = new Pro(feature);
        proDialog.show(getSupportFragmentManager(), "pro");
        Bundle params = new Bundle();
        params.putString("outgoing", feature.name());
        // Logs the feature's enum name under the "outgoing" key each time the dialog opens.
        logEvent("pro_dialog_displayed", params);
    }

    public void dismissProDialog() {
        dismiss(proDialog);
    }

    public void showProOverDialog(boolean showAds) {
        ProOver proOver = new ProOver();
        proOver.setShowAds(showAds);
        proOver.show(getSupportFragmentManager(), "pro_over");
    }

    /**
     * The follow-up offer needs a product to sell and a user who is not pro; otherwise the intro
     * just closes.
     */
    public void showProOverIfNeeded() {
        // getPurchaseProduct is null until billing has loaded product details, so an intro closed
        // earlier than that skips the offer.
        if (AdManager.getInstance(this).getPurchaseProduct() != null && !isProUser()) {
            showProOverDialog(false);
        } else {
            dismissIntroDialog();
        }
    }

    public void openPurchase(ProFeature feature) {
        showProDialog(feature);
    }

    private void onProStatusChanged() {
        // Null when the status changes with no pro dialog shown by this activity, for example a
        // purchase restored at start; no source is logged then.
        if (proFeature != null) {
            AppHelper.logPurchaseSource(this, proFeature);
        }
        dismissProDialog();
        // Rebinds every sticker item, so anything drawn from Pro state is drawn again.
        stickersAdapter.notifyDataSetChanged();
    }

    private void onPurchaseCancelled() {
        // The follow-up after a cancelled purchase appears only when the remote flag enables it.
        if (getAppConfig() != null && getAppConfig().userCanceledDialogEnabled) {
            new ProAfterPurchase().show(getSupportFragmentManager(), "pro_after_purchase");
        }
    }

    public void proButtonAnimation(View button) {
        // Loads a new pulse animation on each call. A null button or the flag turned off leaves
        // the button still.
        if (button != null && getAppConfig() != null && getAppConfig().proButtonAnimationEnabled) {
            button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));
        }
    }

    /**
     * Hides the pro screen's close button while the timer counts down the configured time.
     */
    public void startCountdown(final TextView timer) {
        RemoteConfig config = getAppConfig();
        // With no timer, no config or the flag off, the close button stays as it is.
        if (timer == null || config == null || !config.proCloseTimerEnabled) {
            return;
        }
        // Found through the timer's root view, so the timer must sit in the same view tree as
        // R.id.pro_close.
        final View close = timer.getRootView().findViewById(R.id.pro_close);
        close.setVisibility(View.INVISIBLE);
        timer.setVisibility(View.VISIBLE);
        // Ticks once a second for proCloseTimerTimeout milliseconds.
        new CountDownTimer(config.proCloseTimerTimeout, 1000) {
            @Override
            public void onTick(long millisLeft) {
                // Rounds up to whole seconds: 2500 ms left shows 3 and 1 ms left shows 1, so 0 is
                // never shown before onFinish.
                timer.setText(String.valueOf((millisLeft + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timer.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public void showConfirmExit(ConfirmExit.PROMO_TYPE type) {
        ConfirmExit confirmExit = new ConfirmExit();
        Bundle args = new Bundle();
        args.putString(ConfirmExit.PROMO_TYPE_KEY, type.name());
        confirmExit.setArguments(args);
        confirmExit.show(getSupportFragmentManager(), "confirm_exit");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open cut-out panel without saving the cut-out.
        if (cutOutPanel.getVisibility() == View.VISIBLE) {
            cutOutPanel.setVisibility(View.GONE);
            return;
        }
        // Only proDialogShown is checked, so a user with a verified purchase gets no purchase
        // promo on exit.
        boolean pro = AdManager.getInstance(this).proDialogShown;
        showConfirmExit(pro ? ConfirmExit.PROMO_TYPE.NONE : ConfirmExit.PROMO_TYPE.PURCHASE);
    }

    /**
     * Counts the occasions and asks every rateCountThreshold-th time, until the user has rated.
     */
    public boolean shouldShowFeedback() {
        RemoteConfig config = getConfig();
        if (config == null || prefs().getBoolean(Feedback.FEEDBACK_ALREADY_RATED_KEY, false)) {
            return false;
        }
        int count = prefs().getInt(Feedback.FEEDBACK_COUNT_KEY, 0) + 1;
        // With a threshold of 3, the calls store 1, then 2, then the third returns true and stores
        // 0, so the cycle restarts. A threshold of 0 or 1 asks every time.
        boolean show = count >= config.rateCountThreshold;
        prefs().edit().putInt(Feedback.FEEDBACK_COUNT_KEY, show ? 0 : count).apply();
        return show;
    }

    public void showFeedbackDialog() {
        boolean stars = getConfig() != null && getConfig().feedbackStarsEnabled;
        Feedback feedback = stars ? new FeedbackStars() : new Feedback();
        feedback.show(getSupportFragmentManager(), "feedback");
    }

    /**
     * The user's own words after a low rating; they are sent as an analytics event.
     */
    public void showReviewDialog() {
        final EditText text = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_review_title)
                .setView(text)
                .setPositiveButton(R.string.main_review_send, (dialog, which) -> {
                    Bundle params = new Bundle();
                    // Whatever was typed, including an empty text, is sent under the "text" key.
                    params.putString("text", text.getText().toString());
                    logEvent("user_review", params);
                })
                .setNegativeButton(R.string.main_review_cancel, null)
                .show();
    }

    public boolean shouldShowWatermarkWait() {
        return getAppConfig() != null && getAppConfig().watermarkWaitEnabled && !isProUser();
    }

    public void showProWatermarkWait() {
        // The saved-picture dialog closes first, so only the rewarded offer is visible.
        dismissPhotoSavedDialog();
        new ProRewardedDialog().show(getSupportFragmentManager(), "pro_rewarded");
    }

    public void openTermsPage() {
        openPage(getString(R.string.main_terms_url));
    }

    public void openPrivacyPolicy() {
        openPage(getString(R.string.main_privacy_url));
    }

    public void openUnsubscribePage() {
        openPage(getString(R.string.main_unsubscribe_url));
    }

    private void openPage(String url) {
        // Nothing here catches the exception startActivity throws when no app can open the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openAppSettings() {
        // Opens this app's system details page, where storage access can be granted by hand.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
    }

    /**
     * Public, with a View parameter, which is the form a layout onClick handler takes.
     */
    public void settingsClick(View view) {
        openAppSettings();
    }

    // ---- Photo selection, search and segmentation ----

    /**
     * After the intro, or on a later start: pick a photo to cut out. Without storage access the
     * explainer shows over the chooser; its dismissal asks for the permission.
     */
    public void startSegmentationFlow() {
        // The intro's dismissal also runs when it is torn down with the activity; nothing is shown then.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Back is disabled, so showChooserPhotos leaves the chooser's back button hidden.
        showPhotoChooser(GalleryMode.SEGMENTATION, true);
        // Uses the platform FragmentManager, not the support one, and opens over the chooser.
        if (!AppHelper.hasStoragePermission(this)) {
            new StoragePermissionRequest().show(getFragmentManager(), "storage_permission");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored once the base class has seen them.
        if (requestCode != STORAGE_PERMISSION_REQUEST) {
            return;
        }
        // An empty result array, as on an interrupted request, is handled as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (isPhotoChooserShowing()) {
                showChooserPhotos();
            }
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Reached on a denial when no rationale is to be shown, which covers a permanent
            // denial; the settings dialog is then offered.
            new StoragePermissionSettings().show(getFragmentManager(), "storage_permission_settings");
        }
    }

    // What the chooser shows on opening when storage access is granted.
    private void showChooserPhotos() {
        // Needs the chooser's Dialog to exist, so it is only called while isPhotoChooserShowing is
        // true. It swaps the permission prompt for the photo list.
        android.app.Dialog dialog = photoChooserDialog.getDialog();
        dialog.findViewById(R.id.permission_container).setVisibility(View.GONE);
        dialog.findViewById(R.id.photos_container).setVisibility(View.VISIBLE);
        if (!photoChooserDialog.isDisableBack()) {
            dialog.findViewById(R.id.photo_chooser_back_button).setVisibility(View.VISIBLE);
        }
        photoChooserDialog.fetchGalleryImages();
        photoChooserDialog.findTopQueries();
    }

    public GalleryMode getGalleryMode() {
        return galleryMode;
    }

    public void selectGalleryImage(String uri) {
        // Both pickers are closed, whichever one was used; a gallery photo then loads with no
        // fallback URL.
        dismissPhotoChooserDialog();
        dismissPhotoGalleryDialog();
        loadPhoto(resolvePhotoUri(uri), null);
    }

    public void onSearchImageClicked(Image image) {
        dismissPhotoGalleryDialog();
        // The thumbnail is the fallback if the full image fails to load.
        loadPhoto(image.contentUrl, image.thumbnailUrl);
    }

    /**
     * A content URI that resolves to a file is loaded as that file (so the loader can read its
     * orientation); any other URI is loaded as it is.
     */
    private String resolvePhotoUri(String uri) {
        // Only content URIs are resolved; file and other URIs pass through unchanged.
        if (!uri.startsWith("content://")) {
            return uri;
        }
        String path = AppHelper.getFilePathFromUri(this, Uri.parse(uri));
        return path != null && path.startsWith("/") ? "file://" + path : uri;
    }

    private void loadPhoto(String url, String fallbackUrl) {
        AppHelper.executeTask(new BitmapLoadTask(url, fallbackUrl, this, this::onPhotoLoaded));
    }

    // In the cut-out flow the photo is segmented; otherwise it becomes the background.
    private void onPhotoLoaded(Bitmap bitmap) {
        // A failed load ends here with no message to the user.
        if (bitmap == null) {
            return;
        }
        if (galleryMode == GalleryMode.SEGMENTATION) {
            segmentationInput = bitmap;
            // The loading dialog stays until startSegmentation closes it.
            showLoadingDialog();
            segmentationProcessor.segmentAsync(this, bitmap);
        } else {
            setBackground(bitmap);
        }
    }

    private void setBackground(Bitmap bitmap) {
        // Any pending filter effect is settled first, so it cannot later restore or commit onto
        // the new picture.
        applyPendingEffect();
        background = bitmap;
        backgroundView.setImageBitmap(bitmap);
        // The new background becomes the subject of the filters strip.
        updateFilterAdapter(bitmap, StickerAdapter.StickerType.BACKGROUND);
    }

    /**
     * Called when segmentation ends: the tinted cut-out goes under the brush. Nothing is shown when
     * segmentation gave no result.
     */
    public void startSegmentation() {
        dismissLoadingDialog();
        // The reference is dropped now that segmentation has ended, so the input bitmap can be
        // freed.
        segmentationInput = null;
        if (segmentationProcessor.overlay == null) {
            return;
        }
        brushView.setImageBitmap(segmentationProcessor.overlay);
        brushView.setSegmentationProcessor(segmentationProcessor);
        // Each new cut-out starts in brush mode, whatever tool was used last.
        brushView.setCurrentMode(BrushView.BrushMode.BRUSH);
        cutOutPanel.setVisibility(View.VISIBLE);
    }

    // Done: the cut-out is saved as a "my sticker" and added as a layer, then the background is chosen.
    private void finishCutOut() {
        cutOutPanel.setVisibility(View.GONE);
        // The processor's stickerMask is what gets saved. When it is null, the panel is already
        // closed and nothing is added.
        Bitmap cutOut = segmentationProcessor.stickerMask;
        if (cutOut == null) {
            return;
        }
        File dir = AppHelper.hasStoragePermission(this) ? AppHelper.getStickersFolder() : AppHelper.getStickersDir(this);
        // The result of mkdirs is not checked. If the folder is missing, opening the stream fails,
        // writePng records it, and the layer is still added.
        dir.mkdirs();
        File file = new File(dir, SegmentationProcessor.currentTimestamp() + ".png");
        writePng(cutOut, file);
        // The stickers folder is listed through the media store, which learns of the file by a scan.
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
        // The layer is named by its file URI and filed under MY_STICKERS. If a non-Pro user has
        // reached the layer limit, the file is saved but no layer is added.
        addStickerLayer(new e_2(new BitmapDrawable(getResources(), cutOut)), "file://" + file.getPath(), StickersCategory.MY_STICKERS);
        // Next the chooser reopens for the background, with back allowed.
        showPhotoChooser(GalleryMode.BACKGROUND, false);
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress reports its own failure as false. The quality of 100 is ignored for PNG,
            // which is lossless.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Draws the picture (background and stickers, none selected) to a file, with the watermark for
     * a user who is not pro, and shows it.
     */
    private void savePicture() {
        // Deselects first, so selection borders and icons are not drawn into the picture.
        stickerView.selectSticker(-1);
        // The sticker view's parent holds both the background and the stickers, so drawing it
        // captures the whole picture at its on-screen size.
        View canvasView = (View) stickerView.getParent();
        // Before layout the size is 0, and createBitmap would throw on it, so nothing is saved.
        if (canvasView.getWidth() == 0 || canvasView.getHeight() == 0) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvasView.draw(canvas);
        if (!isProUser()) {
            drawWatermark(canvas);
        }
        // Like the cut-outs: in Pictures/DallaRel with storage access, else in the app's own folder.
        File dir = AppHelper.hasStoragePermission(this) ? AppHelper.getStickersFolder().getParentFile() : new File(AppHelper.getAppFilesDir(this), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, SegmentationProcessor.currentTimestamp() + ".png");
        // The dialog opens only when writing succeeded; a failure has already been recorded in
        // writePng.
        if (writePng(picture, file)) {
            // The gallery learns of the picture by a scan; open and share get a content URI of this app.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
            // The authority is the package name plus ".fileprovider", which must match the
            // provider this app declares.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            photoSavedDialog = new PhotoSavedDialog(picture, uri.toString()).show(this);
        }
    }

    private void drawWatermark(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Alpha 200 of 255, about 78 percent opaque.
        paint.setAlpha(200);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        paint.setTextSize(AppHelper.dpToPx(this, 16));
        // Right-aligned, so x is the text's right edge: the canvas width minus an 8 dp margin,
        // with the baseline 8 dp above the bottom.
        paint.setTextAlign(Paint.Align.RIGHT);
        int margin = AppHelper.dpToPx(this, 8);
        canvas.drawText(getString(R.string.app_name), canvas.getWidth() - margin, canvas.getHeight() - margin, paint);
    }

    // ---- Search settings ----

    public boolean isSearchCooldownActive() {
        RemoteConfig config = getAppConfig();
        long lastTime = getSearchLastTime();
        // With a threshold of 10 minutes and a last search 4 minutes ago, 4 is less than 10, so
        // the cooldown is active. A stored time of 0 (no search yet), a missing config and Pro
        // users all give false.
        return !isProUser() && config != null && lastTime > 0
                && System.currentTimeMillis() - lastTime < TimeUnit.MINUTES.toMillis(config.searchLimitTimeThreshold);
    }

    public long getSearchLastTime() {
        return prefs().getLong(SEARCH_LAST_TIME_KEY, 0);
    }

    public void saveSearchLastTime(long time) {
        prefs().edit().putLong(SEARCH_LAST_TIME_KEY, time).apply();
    }

    /**
     * Queries whose results are in the search_cache directory.
     */
    public Set<String> getSearchCache() {
        // Returns a copy, because the set that preferences return must not be changed in place.
        // addToSearchCache edits the copy and writes it back.
        return new HashSet<>(prefs().getStringSet(SEARCH_CACHE_KEY, new HashSet<String>()));
    }

    public void addToSearchCache(String query) {
        Set<String> cache = getSearchCache();
        cache.add(query);
        prefs().edit().putStringSet(SEARCH_CACHE_KEY, cache).apply();
    }

    public int getSearchResultLimit() {
        return searchResultLimit;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public String getSearchUser() {
        return searchUser;
    }

    public String getSearchPassword() {
        return searchPassword;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getImageSearchApiUrl() {
        return imageSearchApiUrl;
    }

    /**
     * Null until some activity has run onCreate.
     */
    public static String getDemoPhotosUrl() {
        return demoPhotosUrl;
    }

    public long getImageLimit() {
        return imageLimit;
    }

    public int getRetryTimeoutMs() {
        return retryTimeoutMs;
    }

    public boolean isDebugSearch() {
        return debugSearch;
    }

    public String getTopQueriesUrl() {
        return topQueriesUrl;
    }

    public String getSearchApiKey() {
        return topQueriesUser;
    }

    public String getTopQueriesKey() {
        return topQueriesUser;
    }

    public String getSearchCx() {
        return topQueriesPassword;
    }

    public String getTopQueriesParams() {
        return topQueriesPassword;
    }

    public int getSearchTimeoutMs() {
        return searchTimeoutMs;
    }

    public int getSearchPageSize() {
        return searchPageSize;
    }

    // ---- Stickers and layers ----

    public StickerView getStickerView() {
        return stickerView;
    }

    /**
     * Adds the sticker on top of the canvas and its row to the layers list. A user who is not pro
     * gets the pro screen instead once the layer limit is reached.
     */
    public void addStickerLayer(h_2 sticker, String name, StickersCategory category) {
        RemoteConfig config = getAppConfig();
        // names.size() is the current layer count. With a threshold of 5, the sixth layer opens
        // the pro dialog for LAYOUTS and is not added.
        if (!isProUser() && config != null && layersAdapter.names.size() >= config.layersProThreshold) {
            showProDialog(ProFeature.LAYOUTS);
            return;
        }
        // A pending filter effect is settled before the new sticker can become the filter subject.
        applyPendingEffect();
        // The sticker goes on top of the stack and its row at the end of the list, keeping equal
        // indexes, which removeStickerAt relies on.
        stickerView.addSticker(sticker);
        layersAdapter.names.add(name);
        layersAdapter.categories.add(category);
        layersAdapter.notifyItemInserted(layersAdapter.names.size() - 1);
        // Filter previews open only for an e_2 sticker whose drawable is a BitmapDrawable; other
        // stickers leave the strip unchanged.
        if (sticker instanceof e_2 && ((e_2) sticker).getDrawable() instanceof BitmapDrawable) {
            updateFilterAdapter(((BitmapDrawable) ((e_2) sticker).getDrawable()).getBitmap(), StickerAdapter.StickerType.STICKER);
        }
    }

    public int indexOfSticker(h_2 sticker) {
        // -1 when the sticker is not on the canvas.
        return stickerView.getStickers().indexOf(sticker);
    }

    /**
     * Removes the layer at that stack index from the canvas and from the layers list.
     */
    public void removeStickerAt(int index) {
        // Out-of-range indexes, including -1 from indexOfSticker, are ignored.
        if (index < 0 || index >= stickerView.getStickerCount()) {
            return;
        }
        stickerView.removeSticker(stickerView.getStickers().get(index));
        layersAdapter.names.remove(index);
        layersAdapter.categories.remove(index);
        layersAdapter.notifyItemRemoved(index);
    }

    public void setStickersCategory(StickersCategory category) {
        stickersCategory = category;
    }

    /**
     * Shows the category's stickers, three a row, in the stickers shop in place of the collections.
     */
    public void showStickersPreview(StickersCategory category) {
        // Does nothing unless the shop is open, since the list lives inside its dialog.
        if (!isStickersShopShowing()) {
            return;
        }
        List<StickersPreviewRow> rows = new ArrayList<>();
        StickersPreviewRow row = new StickersPreviewRow();
        for (String url : new StickerUrlCatalog().getStickerUrls(category)) {
            row.add(url);
            // Four stickers give a row of three and a last row of one. MY_STICKERS gives no URLs
            // and so no rows.
            if (row.size() == 3) {
                rows.add(row);
                row = new StickersPreviewRow();
            }
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        // The shop's collections list shows the preview once its adapter is replaced.
        RecyclerView list = stickersShopDialog.getDialog().findViewById(R.id.collections);
        list.setAdapter(new StickersPreviewAdapter(rows, category, this));
    }

    /**
     * True when the item lies past the free share of the list (lockStickersPercent) for a user who
     * is not pro.
     */
    public boolean isPercentThresholdReached(int index, int total) {
        RemoteConfig config = getAppConfig();
        // With lockStickersPercent 50 and 4 items, 4 times 50 is 200, so indexes 2 and 3 (200 and
        // 300) are locked and 0 and 1 are free.
        return config != null && config.lockStickersEnabled && !isProUser()
                && index * 100L >= total * config.lockStickersPercent;
    }

    // ---- Filters ----

    /**
     * Shows the filter previews of a sticker (the selected one) or of the background.
     */
    public void updateFilterAdapter(Bitmap bitmap, StickerAdapter.StickerType type) {
        if (bitmap == null) {
            return;
        }
        // Only the STICKER type remembers the selected sticker. For the background the field is
        // cleared, so applyEffect then changes only the background.
        filterSticker = type == StickerAdapter.StickerType.STICKER ? stickerView.getCurrentSticker() : null;
        // A new adapter is built on that bitmap each time.
        filtersView.setAdapter(new StickerAdapter(bitmap, this, type));
        filtersView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the effect on the sticker or background; it stays pending until applied or cancelled.
     */
    public void applyEffect(int position, StickerAdapter.StickerType type, StickerAdapter adapter) {
        // Runs the effect at that position over the adapter's bitmap. A null result leaves
        // everything unchanged.
        Bitmap filtered = AppHelper.applyGpuFilter(adapter.effectPipeline.effects.get(position), this, adapter.stickerBitmap);
        if (filtered == null) {
            return;
        }
        if (type == StickerAdapter.StickerType.BACKGROUND) {
            // The background field itself is left alone until applyPendingEffect, so a rollback
            // can restore it.
            pendingBackground = filtered;
            backgroundView.setImageBitmap(filtered);
        } else if (filterSticker instanceof e_2) {
            // Only the first preview stores the original, so later previews do not overwrite it
            // with an already filtered drawable.
            if (filterOriginal == null) {
                filterOriginal = ((e_2) filterSticker).getDrawable();
            }
            ((e_2) filterSticker).setDrawable(new BitmapDrawable(getResources(), filtered));
            // Redraws the canvas with the swapped drawable.
            stickerView.invalidate();
        }
    }

    /**
     * Keeps the pending effect. Where applying filters is locked for a user who is not pro, the
     * effect is dropped instead.
     */
    public void applyPendingEffect() {
        // A locked non-Pro user never keeps an effect. Every apply, including the automatic one
        // when a new background or sticker arrives, rolls it back.
        if (isFilterLocked()) {
            rollbackEffect();
            return;
        }
        if (pendingBackground != null) {
            // Only a background effect needs copying. A sticker effect already lives in its
            // drawable, so clearing filterOriginal keeps it.
            background = pendingBackground;
        }
        pendingBackground = null;
        filterOriginal = null;
        showMainActionBar();
    }

    private boolean isFilterLocked() {
        return getAppConfig() != null && getAppConfig().applyFiltersLocked && !isProUser();
    }

    // The Apply button: a locked user is offered pro for filters.
    private void commitEffect() {
        if (isFilterLocked()) {
            // The pro dialog opens, and applyPendingEffect then rolls the effect back, because the
            // user is still locked.
            showProDialog(ProFeature.FILTERS);
        }
        applyPendingEffect();
    }

    private void rollbackEffect() {
        // The view goes back to the committed background, which the preview never changed.
        if (pendingBackground != null) {
            backgroundView.setImageBitmap(background);
        }
        // filterOriginal is only set in applyEffect for an e_2 sticker, so the cast on the next
        // line holds.
        if (filterOriginal != null) {
            ((e_2) filterSticker).setDrawable(filterOriginal);
            stickerView.invalidate();
        }
        pendingBackground = null;
        filterOriginal = null;
        showMainActionBar();
    }

    private void showMainActionBar() {
        // Both apply and cancel end here: the filters bar hides and the main bar returns.
        findViewById(R.id.filters_action_bar).setVisibility(View.GONE);
        findViewById(R.id.main_action_bar).setVisibility(View.VISIBLE);
    }
}
