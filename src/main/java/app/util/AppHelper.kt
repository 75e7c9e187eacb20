/*
 * Groups the app's shared helpers in one singleton: store launching, image loading and scaling,
 * dialog view toggling, cache and sticker folders, pro subscription text, signature checks,
 * content URI to path resolution, GLES shader and texture setup, and thread pools. Many methods
 * take the main activity and reach into its photo gallery dialog, resources or the ad manager, so
 * those must exist before the call. The only object-level state is copiedToCache, which
 * getFilePathFromUri resets at the start of every call, so it describes only the latest
 * resolution. Top queries go out through executeDownload, which hands a request to
 * TopQueriesFetchTask via executeTask, and come back from disk through loadTopQueriesCache.
 * copyStream and shouldCancelProgress form one cancellable copy loop, and the two executor helpers
 * build NamedThreadFactory instances that share one pool counter.
 */
package app.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import app.main.AdManager
import app.analytics.AnalyticsLogger
import app.search.TopQueriesFetchTask
import app.search.TopQueriesListener
import app.ui.ImmersiveModeListener
import app.ui.ProFeature

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque
import com.nostra13.universalimageloader.utils.IoUtils
import com.nostra13.universalimageloader.utils.L
import b.e.a.h_2
import b.e.a.m

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dallarel.MainActivity
import com.dallarel.R
import com.dallarel.model.BingImageSearchResponse
import com.dallarel.model.StickersCategory
import com.dallarel.model.TopQueriesResponse

import f.a.a.a.a.b_2
import f.a.a.a.a.e.f_2

import okhttp3.HttpUrl

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object AppHelper {
    // set when the last resolved path points to a copy made in the app cache
    var copiedToCache: Boolean = false

    /**
     * Logs a rate event, then opens the store listing through the market scheme. The analytics
     * call sits inside the same try, so a failure there also goes to the web listing URL. If the
     * web launch throws too, only the first exception is recorded to Crashlytics and the second is
     * dropped.
     */
    @JvmStatic
    fun rateApp(main: MainActivity) {
        try {
            AdManager.getInstance(main).analytics.logEvent("user_rate_google_play", Bundle())
            main.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dallarel")))
        } catch (e: Exception) {
            try {
                main.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.dallarel")
                    )
                )
            } catch (e1: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

        }

    }

    @JvmStatic
    fun loadBitmap(url: String): Bitmap? {
        if(!(url.startsWith("http://") || url.startsWith("https://"))){
            return ImageLoader.getInstance().loadImageSync(url, MainActivity.createImageLoaderOptions(false))
        }
        return ImageLoader.getInstance().loadImageSync(url, MainActivity.createImageLoaderOptions(true))
    }

    /**
     * A null view or any drawable that is not a BitmapDrawable is a no-op. The view keeps its
     * drawable after the bitmap is freed, and drawing a recycled bitmap throws, so the view needs
     * a new drawable before it is drawn again.
     */
    @JvmStatic
    fun recycleImageBitmap(imageView: ImageView?) {
        val drawable = imageView?.drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

    /**
     * Acts only when the activity, its config, the pro immersive flag, the dialog, its window and
     * its decor view are all present; otherwise the dialog keeps its normal system UI. Once
     * applied, an ImmersiveModeListener for this dialog receives every later system UI visibility
     * change.
     */
    @JvmStatic
    fun applyFullscreenFlags(dialog: Dialog?, main: MainActivity?) {
        if (main != null && main.appConfig != null && main.appConfig.proImmersiveModeEnabled && dialog != null && dialog.window != null && dialog.window!!.decorView != null) {
            dialog.window!!.decorView.systemUiVisibility = ImmersiveModeListener.IMMERSIVE_FLAGS
            dialog.window!!.decorView.setOnSystemUiVisibilityChangeListener(ImmersiveModeListener(dialog))
        }
    }

    /**
     * Hides all eight search status views with INVISIBLE, so they keep their layout space and
     * nothing shifts when one is shown again. The gallery dialog must already exist, because the
     * !! throws otherwise, and an id missing from its layout makes the visibility assignment throw
     * a NullPointerException.
     */
    @JvmStatic
    fun hideSearchViews(main: MainActivity) {
        main.photoGalleryDialog.dialog!!.findViewById<View>(R.id.search_top_queries_container).visibility =
            View.INVISIBLE
        main.photoGalleryDialog.dialog!!.findViewById<View>(R.id.search_error_container).visibility =
            View.INVISIBLE
        main.photoGalleryDialog.dialog!!.findViewById<View>(R.id.search_not_found).visibility =
            View.INVISIBLE
        main.photoGalleryDialog.dialog!!.findViewById<View>(R.id.search_unavailable).visibility =
            View.INVISIBLE
        main.photoGalleryDialog.dialog!!.findViewById<View>(R.id.search_error_limit).visibility =
            View.INVISIBLE
        main.photoGalleryDialog.dialog!!.findViewById<View>(R.id.pro_upgrade).visibility =
            View.INVISIBLE
        main.photoGalleryDialog.dialog!!.findViewById<View>(R.id.search_try_again).visibility =
            View.INVISIBLE
        main.photoGalleryDialog.dialog!!.findViewById<View>(R.id.search_video_container).visibility =
            View.INVISIBLE
    }

    /**
     * Packs the arguments into one RequestParams and starts a TopQueriesFetchTask on the shared
     * AsyncTask pool. Results reach listener through the task, never through a return value, and
     * the method returns before the request finishes.
     */
    @JvmStatic
    fun executeDownload(
        main: MainActivity,
        listener: TopQueriesListener,
        apiBase: String,
        key: String,
        filter: String,
        count: Int,
        languageId: Int
    ) {
        val task = TopQueriesFetchTask(listener, main)
        // A RequestParams[] (not Object[]), as the task casts its params to that type
        val params = arrayOf(TopQueriesFetchTask.RequestParams(apiBase, key, filter, count, languageId))
        executeTask(task, *params)
    }

    /**
     * Below Android M the permission is granted at install time, so true is returned without a
     * check. From M on, only the runtime grant of WRITE_EXTERNAL_STORAGE counts.
     */
    @JvmStatic
    fun hasStoragePermission(main: MainActivity): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            main.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Reads top_queries_cache/top_queries.json under getAppFilesDir and parses it with the task's
     * shared adapter. This is the same folder getTopQueriesCacheDir would return for that base,
     * and it is created even when no file exists. A missing file gives null; a read or parse
     * exception is recorded to Crashlytics and also gives null.
     */
    @JvmStatic
    fun loadTopQueriesCache(main: MainActivity): TopQueriesResponse? {
        val filesDir = getAppFilesDir(main)
        val cacheDir = File(filesDir, "top_queries_cache")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val cache = File(cacheDir, "top_queries.json")
        if (cache.exists()) {
            try {
                return TopQueriesFetchTask.RESPONSE_ADAPTER.fromJson(readFileToString(cache))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                return null
            }

        } else {
            return null
        }

    }

    /**
     * Maps the enum by ordinal, not by constant, so these branches must follow StickersCategory's
     * declaration order. Inserting or reordering a constant shifts every label after it. Ordinals
     * 0 to 49 get localized strings, and any higher ordinal falls back to the constant's name as
     * written in code.
     */
    @JvmStatic
    fun getStickerCategoryName(activity: MainActivity, category: StickersCategory): String {
        when (category.ordinal) {
            0 -> return activity.resources.getString(R.string.stickers_landmarks)
            1 -> return activity.resources.getString(R.string.stickers_birthday)
            2 -> return activity.resources.getString(R.string.stickers_cars)
            3 -> return activity.resources.getString(R.string.stickers_animals)
            4 -> return activity.resources.getString(R.string.stickers_fruits)
            5 -> return activity.resources.getString(R.string.stickers_space)
            6 -> return activity.resources.getString(R.string.stickers_fish)
            7 -> return activity.resources.getString(R.string.stickers_butterflies)
            8 -> return activity.resources.getString(R.string.stickers_flowers)
            9 -> return activity.resources.getString(R.string.stickers_insects)
            10 -> return activity.resources.getString(R.string.stickers_christmas)
            11 -> return activity.resources.getString(R.string.stickers_birds)
            12 -> return activity.resources.getString(R.string.stickers_dinosaurs)
            13 -> return activity.resources.getString(R.string.stickers_retro)
            14 -> return activity.resources.getString(R.string.stickers_toys)
            15 -> return activity.resources.getString(R.string.stickers_robots)
            16 -> return activity.resources.getString(R.string.stickers_paris)
            17 -> return activity.resources.getString(R.string.stickers_books)
            18 -> return activity.resources.getString(R.string.stickers_carnival)
            19 -> return activity.resources.getString(R.string.stickers_music)
            20 -> return activity.resources.getString(R.string.stickers_birmingham)
            21 -> return activity.resources.getString(R.string.stickers_helicopters)
            22 -> return activity.resources.getString(R.string.stickers_ships)
            23 -> return activity.resources.getString(R.string.stickers_my_stickers)
            24 -> return activity.resources.getString(R.string.stickers_hippie)
            25 -> return activity.resources.getString(R.string.stickers_summer)
            26 -> return activity.resources.getString(R.string.stickers_coffee_shop)
            27 -> return activity.resources.getString(R.string.stickers_gaming)
            28 -> return activity.resources.getString(R.string.stickers_bubbles)
            29 -> return activity.resources.getString(R.string.stickers_valentines)
            30 -> return activity.resources.getString(R.string.stickers_vegas)
            31 -> return activity.resources.getString(R.string.stickers_food)
            32 -> return activity.resources.getString(R.string.stickers_cats)
            33 -> return activity.resources.getString(R.string.stickers_graffity)
            34 -> return activity.resources.getString(R.string.stickers_interior)
            35 -> return activity.resources.getString(R.string.stickers_art)
            36 -> return activity.resources.getString(R.string.stickers_dogs)
            37 -> return activity.resources.getString(R.string.stickers_gym)
            38 -> return activity.resources.getString(R.string.stickers_beauty)
            39 -> return activity.resources.getString(R.string.stickers_school)
            40 -> return activity.resources.getString(R.string.stickers_japan)
            41 -> return activity.resources.getString(R.string.stickers_india)
            42 -> return activity.resources.getString(R.string.stickers_mexico)
            43 -> return activity.resources.getString(R.string.stickers_farm)
            44 -> return activity.resources.getString(R.string.stickers_russia)
            45 -> return activity.resources.getString(R.string.stickers_cinema)
            46 -> return activity.resources.getString(R.string.stickers_cartoon)
            47 -> return activity.resources.getString(R.string.stickers_jewelry)
            48 -> return activity.resources.getString(R.string.stickers_halloween)
            49 -> return activity.resources.getString(R.string.stickers_medicine)
            else -> return category.name
        }
    }

    /**
     * The Stickers folder sits under getAppFilesDir, which creates the base folder; the Stickers
     * folder itself is not created here.
     */
    @JvmStatic
    fun getStickersDir(main: MainActivity): File {
        return File(getAppFilesDir(main), "Stickers")
    }

    /**
     * The image must be the direct child of a CardView, or the cast throws ClassCastException.
     * selected=true gives the highlight color and false gives white.
     */
    @JvmStatic
    fun highlightCard(selected: Boolean, image: ImageView) {
        val card = image.parent as CardView
        if (selected) {
            card.setCardBackgroundColor(Color.parseColor("#9887ff"))
        } else {
            card.setCardBackgroundColor(Color.WHITE)
        }

    }

    /**
     * Uses the reverse mapping of highlightCard: true gives white and false the highlight color,
     * so passing the same flag to both switches between the two colors.
     */
    @JvmStatic
    fun unhighlightCard(selected: Boolean, image: ImageView) {
        val card = image.parent as CardView
        if (selected) {
            card.setCardBackgroundColor(Color.WHITE)
        } else {
            card.setCardBackgroundColor(Color.parseColor("#9887ff"))
        }

    }

    /**
     * An exact, case-sensitive match: only "GET" and "HEAD" return false, so "get", "POST" or
     * "DELETE" all return true.
     */
    fun allowsBody(method: String): Boolean {
        return method != "GET" && method != "HEAD"
    }

    /**
     * Does nothing when no purchase product is loaded, and the view keeps its old text. The price
     * string is the monthly one when ads are not allowed and the free-price one otherwise. Both
     * are lowercased with the default locale and must hold one format slot, which is filled with
     * the product's a() value.
     */
    @JvmStatic
    fun showProTrialText(view: TextView, main: MainActivity) {
        val product = AdManager.getInstance(main).purchaseProduct
        if (product != null) {
            val freeDays = main.resources.getString(R.string.pro_3_days_try)
            val priceFormat: String
            if (!AdManager.getInstance(main).isAdsAllowed) {
                priceFormat = main.resources.getString(R.string.pro_subscribe_month_).lowercase(Locale.getDefault())
            } else {
                priceFormat = main.resources.getString(R.string.pro_subscribe_free_price).lowercase(Locale.getDefault())
            }

            val cancel = main.resources.getString(R.string.subscribe_warning_cancel)
            val mergedText = SpannableStringBuilder()
            mergedText.append(freeDays)
            // The span covers only the trial text because it is set before anything else is
            // appended. EXCLUSIVE_EXCLUSIVE keeps the appended price and cancel text from growing
            // into the bold range.
            mergedText.setSpan(StyleSpan(Typeface.BOLD), 0, mergedText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mergedText.append(" ")
            mergedText.append(String.format(priceFormat, product.a()))
            mergedText.append(" ")
            mergedText.append(cancel)
            view.text = mergedText
        }
    }

    /**
     * Joins lines with their line terminators removed, so a file holding "a\nb\n" yields "ab".
     * FileReader decodes with the platform default charset. The reader is closed in finally, even
     * when readLine throws.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readFileToString(file: File): String {
        val reader = BufferedReader(FileReader(file))
        val sb = StringBuilder()

        try {
            var line = reader.readLine()
            while (line != null) {
                sb.append(line)
                line = reader.readLine()
            }
        } finally {
            reader.close()
        }

        return sb.toString()
    }

    fun getUrlWithQuery(urlComponent: HttpUrl): String {
        val result = StringBuilder()
        result.append(urlComponent.encodedPath())
        val query = urlComponent.encodedQuery()
        if (query != null) {
            result.append("?").append(query)
        }

        return result.toString()
    }

    /**
     * Uses the same product and isAdsAllowed checks as showProTrialText. The monthly description
     * is used when ads are not allowed and the weekly one otherwise, with its slot filled from the
     * product's a() value. Without a product the view is left unchanged.
     */
    @JvmStatic
    fun showProSubscribeDesc(view: TextView, main: MainActivity) {
        val product = AdManager.getInstance(main).purchaseProduct
        if (product != null) {
            val desc: String
            if (!AdManager.getInstance(main).isAdsAllowed) {
                desc = String.format(main.resources.getString(R.string.pro_subscribe_desc), product.a())
            } else {
                desc = String.format(main.resources.getString(R.string.pro_subscribe_desc_week), product.a())
            }

            view.text = desc
        }
    }

    /**
     * Requires the gallery dialog to exist and to contain execute_search, or the assignment
     * throws.
     */
    @JvmStatic
    fun setExecuteSearchText(main: MainActivity, text: String) {
        main.photoGalleryDialog.dialog!!.findViewById<TextView>(R.id.execute_search).text = text
    }

    /**
     * Maps ProFeature by ordinal, so the branches must follow the enum's declaration order.
     * Ordinals above 10 match no branch and log nothing.
     */
    @JvmStatic
    fun logPurchaseSource(main: MainActivity, source: ProFeature) {
        when (source.ordinal) {
            0 -> AnalyticsLogger.logEvent(main, "purchased_on_banner")
            1 -> AnalyticsLogger.logEvent(main, "purchased_on_stickers")
            2 -> AnalyticsLogger.logEvent(main, "purchased_on_intro")
            3 -> AnalyticsLogger.logEvent(main, "purchased_on_save")
            4 -> AnalyticsLogger.logEvent(main, "purchased_on_layouts")
            5 -> AnalyticsLogger.logEvent(main, "purchased_on_search")
            6 -> AnalyticsLogger.logEvent(main, "purchased_on_filters")
            7 -> AnalyticsLogger.logEvent(main, "purchased_on_loyal")
            8 -> AnalyticsLogger.logEvent(main, "purchased_on_discount")
            9 -> AnalyticsLogger.logEvent(main, "purchased_on_instead_of_ads")
            10 -> AnalyticsLogger.logEvent(main, "purchased_on_exit")
        }
    }

    /**
     * Visits the tree depth first. Every child ViewGroup is assigned twice, once in its parent's
     * loop and once as the group of its own call; this is harmless because the setter replaces.
     * Setting a click listener also makes a view clickable, so each child consumes its own taps
     * and passes them to the same listener.
     */
    @JvmStatic
    fun setClickListenerRecursive(group: ViewGroup, listener: View.OnClickListener) {
        group.setOnClickListener(listener)

        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            child.setOnClickListener(listener)
            if (child is ViewGroup) {
                setClickListenerRecursive(child, listener)
            }
        }

    }

    /**
     * Returns false if any argument is null or empty. The key is read as an X.509-encoded RSA
     * public key, and the signature is checked with SHA1withRSA over signedData's UTF-8 bytes. A
     * bad key spec becomes an IOException and a missing algorithm a RuntimeException. An
     * undecodable signature, an invalid key or a SignatureException all return false.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun verifySignature(base64PublicKey: String?, signedData: String?, signature: String?): Boolean {
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(
                signature
            )
        ) {
            val key: PublicKey
            try {
                val decodedKey = Base64.decode(base64PublicKey, 0)
                val keyFactory = KeyFactory.getInstance("RSA")
                key = keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                throw IOException("Invalid key specification: $e")
            }

            val signatureBytes: ByteArray
            try {
                signatureBytes = Base64.decode(signature, 0)
            } catch (e: IllegalArgumentException) {
                return false
            }

            try {
                val sig = Signature.getInstance("SHA1withRSA")
                sig.initVerify(key)
                sig.update(signedData!!.toByteArray())
                if (!sig.verify(signatureBytes)) {
                    return false
                }

                return true
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeyException) {
            } catch (e: SignatureException) {
            }

            return false
        } else {
            return false
        }
    }

    /**
     * Reports progress before the first read and after every write. available() is only an
     * estimate and may be 0, in which case the library default size stands in as the total and the
     * reported percentage can pass 100. At end of stream the output is flushed and true is
     * returned; a cancel returns false with partial data written. Neither stream is closed here.
     */
    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream, listener: IoUtils.CopyListener?, bufferSize: Int): Boolean {
        var current = 0
        var total = input.available()
        if (total <= 0) {
            total = IoUtils.DEFAULT_IMAGE_TOTAL_SIZE
        }

        val bytes = ByteArray(bufferSize)
        if (shouldCancelProgress(listener, 0, total)) {
            return false
        } else {
            while (true) {
                val count: Int = input.read(bytes, 0, bufferSize)
                if (count == -1) {
                    output.flush()
                    return true
                }

                output.write(bytes, 0, count)
                current += count
                if (shouldCancelProgress(listener, current, total)) {
                    return false
                }
            }
        }
    }

    // stops the copy when the loading task is no longer wanted and less than 75% has been read
    fun shouldCancelProgress(listener: IoUtils.CopyListener?, current: Int, total: Int): Boolean {
        if (listener != null) {
            // Uses integer math: with total 1000 and current 700 the percentage is 70, so a false
            // from onBytesCopied cancels only if 70 is below CONTINUE_LOADING_PERCENTAGE. A null
            // listener never cancels. total must be nonzero, and copyStream guarantees that.
            if (!listener.onBytesCopied(current, total) && current * 100 / total < IoUtils.CONTINUE_LOADING_PERCENTAGE) {
                return true
            }
        }
        return false
    }

    /**
     * Truncates toward zero instead of rounding: at density 2.625, 10 dp is 26.25 and returns 26,
     * and 1 dp at density 0.75 returns 0.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp.toFloat() * density).toInt()
    }

    /**
     * Picks external Android/data/<package>/cache only when preferExternal is set, storage is
     * mounted and write permission is held. A folder created here gets a .nomedia file so media
     * scanners skip it. Otherwise it falls back to context.cacheDir, and if even that is null, to
     * a fixed /data/data path built from the package name.
     */
    @JvmStatic
    fun getDiskCacheDir(context: Context, preferExternal: Boolean): File {
        var externalStorageState = ""

        // Either caught error keeps the initial state, which never matches MEDIA_MOUNTED, so the
        // external folder is skipped.
        try {
            externalStorageState = Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
        } catch (e: IncompatibleClassChangeError) {
        }

        var cacheDir: File?
        if (preferExternal && Environment.MEDIA_MOUNTED == externalStorageState && context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val androidDir = File(Environment.getExternalStorageDirectory(), "Android")
            cacheDir =
                File(File(File(androidDir, "data"), context.packageName), "cache")
            // An existing folder is used as is: there is no write check and no .nomedia file is
            // added.
            if (!cacheDir.exists()) {
                if (cacheDir.mkdirs()) {
                    try {
                        File(cacheDir, ".nomedia").createNewFile()
                    } catch (e: IOException) {
                        L.i("Can't create \".nomedia\" file in application external cache directory")
                    }
                } else {
                    L.w("Unable to create external cache directory")
                    cacheDir = null
                }
            }
        } else {
            cacheDir = null
        }

        if (cacheDir == null) {
            cacheDir = context.cacheDir
        }

        if (cacheDir == null) {
            val cacheDirPath = "/data/data/" + context.packageName + "/cache/"
            L.w("Can't define system cache directory! '%s' will be used.", cacheDirPath)
            cacheDir = File(cacheDirPath)
        }

        return cacheDir
    }

    /**
     * Resolves the name against the root of primary external storage without creating anything.
     */
    fun getExternalStorageFile(fileName: String): File {
        return File(Environment.getExternalStorageDirectory().absolutePath, fileName)
    }

    /**
     * Creates the app's folder under external Pictures if it is missing and ignores a failed
     * mkdirs. The returned Stickers child is not created.
     */
    @JvmStatic
    fun getStickersFolder(): File {
        val picturesDir = getExternalStorageFile(Environment.DIRECTORY_PICTURES)
        val dallaRelDir = File(picturesDir.absolutePath, "DallaRel")
        if (!dallaRelDir.exists()) {
            dallaRelDir.mkdirs()
        }

        return File(dallaRelDir.absolutePath, "Stickers")
    }

    /**
     * Resolves a URI to a filesystem path by document authority, then by scheme. External storage
     * documents map "primary:rel" onto the storage root, so "primary:DCIM/a.jpg" becomes
     * <root>/DCIM/a.jpg. Download documents use the raw: path, the _data column of a download
     * table, or a cache copy. Media documents query MediaStore by _id. Other content URIs return
     * _data or the URI with a fixed suffix, and file URIs return their path. Anything else,
     * including non-primary volumes, returns null.
     */
    @JvmStatic
    fun getFilePathFromUri(context: Context, uri: Uri): String? {
        // Reset before any branch runs; only the download cache copy sets it back to true.
        copiedToCache = false
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if ("primary".equals(
                        split[0],
                        ignoreCase = true
                    )
                ) {
                    return "${Environment.getExternalStorageDirectory()}/${split[1]}"
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                val id = DocumentsContract.getDocumentId(uri)
                if (id != null && id.startsWith("raw:")) {
                    return id.substring("raw:".length)
                } else {
                    val contentUriPrefixesToTry = arrayOf(
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads",
                        "content://downloads/all_downloads"
                    )
                    for (contentUriPrefix in contentUriPrefixesToTry) {
                        try {
                            // A non-numeric id makes Long.valueOf throw, and the catch moves on to
                            // the next prefix. The first table whose _data is non-null wins, and
                            // if none matches the content is copied.
                            val contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), java.lang.Long.valueOf(id))
                            val path = getDataColumn(context, contentUri, null, null)
                            if (path != null) {
                                return path
                            }
                        } catch (e: Exception) {
                        }
                    }

                    // no path from the providers: copy the content into the cache directory
                    val cacheFile = File(context.cacheDir.absolutePath + "/" + id)
                    var inputStream: InputStream? = null
                    var out: FileOutputStream? = null

                    // If the file cannot be opened, inputStream stays null, the !! below throws,
                    // and the catch returns null.
                    try {
                        inputStream = context.contentResolver.openInputStream(uri)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                    try {
                        out = FileOutputStream(cacheFile)
                        val buf = ByteArray(1024)

                        var bytesRead: Int
                        // Copies 1 KB at a time until read returns -1.
                        while (inputStream!!.read(buf).also { bytesRead = it } > 0) {
                            out.write(buf, 0, bytesRead)
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        // A failed copy returns null and leaves copiedToCache false. A partly
                        // written cache file is not removed.
                        return null
                    } finally {
                        try {
                            if (out != null) {
                                out.close()
                            }

                            if (inputStream != null) {
                                inputStream.close()
                            }
                        } catch (e: IOException) {
                            FirebaseCrashlytics.getInstance()
                                    .recordException(e)
                        }

                    }
                    val path = cacheFile.absolutePath
                    copiedToCache = true
                    return path
                }
            } else {
                var contentUri: Uri? = null
                // Document ids look like "image:42". The type before the colon picks the
                // MediaStore table and the number is matched as _id. An unknown type leaves
                // contentUri null and returns null without a query.
                if ("com.android.providers.media.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    return contentUri?.let { getDataColumn(context, it, selection, selectionArgs) }
                }

                if ("content".equals(uri.scheme, ignoreCase = true)) {
                    // URIs from the photos provider are returned as their own text without being
                    // queried. A null authority gives null.
                    if (isGooglePhotosUri(uri)) {
                        return if (uri.authority != null) uri.toString() else null
                    }

                    // the suffix marks a content URI that could not be resolved to a file path
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                        // has no _data column, and that case also returns the suffixed URI.
                        val data = getDataColumn(context, uri, null, null)
                        if (data == null) {
                            return "${uri}com.example.failover.local.photo"
                        }

                        return data
                    } catch (e: IllegalArgumentException) {
                        return "${uri}com.example.failover.local.photo"
                    }
                }

                if ("file".equals(uri.scheme, ignoreCase = true)) {
                    return uri.path
                }
            }
        } else {
            // Non-document URIs get the same content and file handling as document URIs with an
            // unrecognised authority.
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                if (isGooglePhotosUri(uri)) {
                    return if (uri.authority != null) uri.toString() else null
                }

                try {
                    val data = getDataColumn(context, uri, null, null)
                    if (data == null) {
                        return "${uri}com.example.failover.local.photo"
                    }

                    return data
                } catch (e: IllegalArgumentException) {
                    return "${uri}com.example.failover.local.photo"
                }
            }

            if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
        }

        return null
    }

    /**
     * Queries only _data and returns it from the first row. A null cursor or an empty result
     * returns null. The cursor is closed in finally once obtained. A missing column throws
     * IllegalArgumentException, and other provider exceptions pass through to the caller.
     */
    fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val projection = arrayOf("_data")
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"))
            }
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * Needs a current GL context on the calling thread. Returns the shader handle, or 0 after
     * logging the compile info when compilation fails. 0 is never a valid GL object name, so
     * callers can test for it.
     */
    fun loadShader(shaderCode: String?, type: Int): Int {
        val compileStatus = IntArray(1)
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        return if (compileStatus[0] == 0) {
            Log.d("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shader))
            0
        } else {
            shader
        }
    }

    /**
     * A substring match, so any authority that contains the photos package name counts, and null
     * URIs or authorities return false.
     */
    fun isGooglePhotosUri(uri: Uri?): Boolean {
        return uri != null && uri.authority != null && uri.authority!!.contains(
            "com.google.android.apps.photos"
        )
    }

    /**
     * Hides with INVISIBLE, like hideSearchViews, so the button keeps its space in the layout.
     */
    @JvmStatic
    fun setProUpgradeVisible(main: MainActivity, isVisible: Boolean) {
        val btn = main.photoGalleryDialog.dialog!!.findViewById<Button>(R.id.pro_upgrade)
        if (isVisible) {
            btn.visibility = View.VISIBLE
        } else {
            btn.visibility = View.INVISIBLE
        }

    }

    /**
     * Unlike setProUpgradeVisible, hiding uses GONE, so the view's space collapses.
     */
    fun setVisible(view: View, isVisible: Boolean) {
        if (isVisible) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }

    }

    /**
     * Creates a new b_2 for each call and passes src and type into it in this fixed order. The
     * result is whatever a(f_3, false) returns for the stored bitmap.
     */
    @JvmStatic
    fun applyGpuFilter(type: f_2?, main: MainActivity, src: Bitmap?): Bitmap? {
        val gpuImage = b_2(main)
        gpuImage.f_3 = src
        gpuImage.a.a(src, false)
        gpuImage.a()
        gpuImage.e = type
        gpuImage.a.a(gpuImage.e)
        gpuImage.a()
        return gpuImage.a(gpuImage.f_3, false)
    }

    /**
     * The URL is opened before any existing file is deleted, so an unreachable URL throws and the
     * old file stays. The data is streamed in 1 KB chunks and the byte count is returned. This is
     * blocking network I/O and cannot run on the main thread. An error during the copy leaves a
     * partial file behind.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun downloadFile(outputFile: File, fileUrl: String): Int {
        var output: FileOutputStream? = null
        var input: BufferedInputStream? = null

        try {
            input = BufferedInputStream(URL(fileUrl).openStream())
            if (outputFile.exists()) {
                outputFile.delete()
            }

            output = FileOutputStream(outputFile)
            val data = ByteArray(1024)
            var total = 0

            while (true) {
                val count = input.read(data, 0, 1024)
                if (count == -1) break

                output.write(data, 0, count)
                total += count
            }

            return total
        } finally {
            if (input != null) {
                input.close()
            }

            if (output != null) {
                output.close()
            }
        }
    }

    /**
     * Only the first pathStackSize entries are read, so all three arrays must be at least that
     * long. Scopes 1 and 2 append [index], scopes 3 to 5 append a dot and the name if it is
     * non-null, and other codes add nothing. For example, scopes [3,1] with names ["items", null]
     * and indices [0,2] give "$.items[2]".
     */
    fun buildJsonPath(
        pathStackSize: Int,
        scopes: IntArray,
        pathNames: Array<String?>,
        pathIndices: IntArray
    ): String {
        val path = StringBuilder()
        path.append('$')

        for (i in 0 until pathStackSize) {
            when (scopes[i]) {
                1, 2 -> {
                    path.append('[')
                    path.append(pathIndices[i])
                    path.append(']')
                }
                3, 4, 5 -> {
                    path.append('.')
                    if (pathNames[i] != null) {
                        path.append(pathNames[i])
                    }
                }
            }
        }

        return path.toString()
    }

    /**
     * -1 means there is no texture yet: a new one is generated with linear filtering and edge
     * clamping, and the full bitmap is uploaded. Any other id is rebound and overwritten from 0,0,
     * so the bitmap must fit inside that texture. The id in use is returned. With recycle set,
     * source is freed after the upload, and a null source then throws.
     */
    fun loadGlTexture(source: Bitmap?, texture: Int, recycle: Boolean): Int {
        val textures = IntArray(1)
        if (texture == -1) {
            GLES20.glGenTextures(1, textures, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, source, 0)
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, source)
            textures[0] = texture
        }

        if (recycle) {
            source!!.recycle()
        }

        return textures[0]
    }

    /**
     * Uses the external app-specific files folder when storage is mounted and the platform returns
     * one, and internal filesDir otherwise. Creates the folder if it is missing and ignores a
     * failed mkdirs.
     */
    @JvmStatic
    fun getAppFilesDir(main: MainActivity): File {
        val mounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

        val externalPath: File? = if (mounted) {
            main.getExternalFilesDir(null)
        } else {
            null
        }

        val result = externalPath ?: main.filesDir
        if (!result.exists()) {
            result.mkdirs()
        }

        return result
    }

    /**
     * The same top_queries_cache folder that loadTopQueriesCache builds inline, but rooted at a
     * base passed in by the caller.
     */
    @JvmStatic
    fun getTopQueriesCacheDir(appFilesPath: File): File {
        val cacheDir = File(appFilesPath, "top_queries_cache")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        return cacheDir
    }

    /**
     * Acts only when form.a is non-null. The view then gets form.a as its drawable and form.d as
     * its tint, a form.b square size and a form.c right margin, and is made visible. The
     * LinearLayout params assume a LinearLayout parent. A null form.a leaves the view, including
     * its visibility, unchanged.
     */
    fun applyIconForm(iconView: AppCompatImageView, form: h_2) {
        val icon = form.a
        if (icon != null) {
            iconView.setImageDrawable(icon)
            iconView.supportImageTintList = ColorStateList.valueOf(form.d)
            val params = LinearLayout.LayoutParams(form.b, form.b)
            params.setMargins(0, 0, form.c, 0)
            iconView.layoutParams = params
            setVisible(iconView, true)
        }
    }

    /**
     * The textSize setter takes scaled pixels (sp). A non-null form.e replaces the typeface;
     * otherwise the current typeface is kept and form.d is applied as its style.
     */
    fun applyTextForm(view: TextView, form: m) {
        view.text = form.a
        view.textSize = form.b
        view.setTextColor(form.c)
        val typeface = form.e
        if (typeface != null) {
            view.typeface = typeface
        } else {
            view.setTypeface(view.typeface, form.d)
        }
    }

    /**
     * x plus width and y plus height must lie inside original, or Bitmap.createBitmap throws
     * IllegalArgumentException. A crop of the whole image may return the same instance.
     */
    @JvmStatic
    fun cropBitmap(original: Bitmap?, x: Int, y: Int, width: Int, height: Int): Bitmap? {
        return if (original == null) {
            null
        } else {
            Bitmap.createBitmap(original, x, y, width, height)
        }
    }

    /**
     * Reports the size of the default display through WindowManager, which can be smaller than the
     * physical screen when system bars take space.
     */
    @JvmStatic
    fun getDisplaySize(context: Context): Point {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val windowSize = Point()
        display.getSize(windowSize)
        return windowSize
    }

    /**
     * Scale factors are the new size over the old: 200x100 scaled to 100x100 gives factors 0.5 and
     * 1.0. filter false means nearest-neighbour sampling.
     */
    @JvmStatic
    fun scaleBitmap(original: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = original.width
        val height = original.height
        val matrix = Matrix()
        matrix.postScale(newWidth.toFloat() / width.toFloat(), newHeight.toFloat() / height.toFloat())
        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, false)
    }

    /**
     * Unlike scaleBitmap, newWidth and newHeight pick the source region from 0,0, not the output
     * size. A 400x300 region with factor 0.5 yields about 200x150. The region must lie inside
     * original, and filtering is on.
     */
    @JvmStatic
    fun scaleBitmapFactor(original: Bitmap?, factor: Float, newWidth: Int, newHeight: Int): Bitmap? {
        if (original == null) {
            return null
        } else {
            val matrix = Matrix()
            matrix.postScale(factor, factor)
            return Bitmap.createBitmap(original, 0, 0, newWidth, newHeight, matrix, true)
        }
    }

    /**
     * The errors list holds exactly one Error with the given code and message. All other response
     * fields keep their defaults.
     */
    @JvmStatic
    fun createErrorResponse(code: String, message: String): BingImageSearchResponse {
        val error = com.dallarel.model.Error()
        error.code = code
        error.message = message
        val errors: MutableList<com.dallarel.model.Error> = ArrayList(1)
        errors.add(error)
        val res = BingImageSearchResponse()
        res.errors = errors
        return res
    }

    /**
     * Uses the shared THREAD_POOL_EXECUTOR, so tasks run in parallel rather than on AsyncTask's
     * serial default. As AsyncTask requires, each task instance can be executed only once.
     */
    @JvmStatic
    @SuppressLint("NewApi")
    fun <P, T : AsyncTask<P, *, *>> executeTask(task: T, vararg params: P) {
        task.executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            *params
        )
    }

    /**
     * Core and maximum sizes are both threadPoolSize, so the pool never grows or shrinks. The
     * queues are unbounded, so submissions are not rejected while the pool runs. With LIFO the
     * newest queued task runs first.
     */
    @JvmStatic
    fun createExecutor(threadPoolSize: Int, threadPriority: Int, tasksProcessingType: QueueProcessingType): Executor {
        val queue: BlockingQueue<Runnable> = if (tasksProcessingType == QueueProcessingType.LIFO) LIFOLinkedBlockingDeque<Runnable>() else LinkedBlockingQueue<Runnable>()
        return ThreadPoolExecutor(
            threadPoolSize,
            threadPoolSize,
            0L,
            TimeUnit.MILLISECONDS,
            queue,
            NamedThreadFactory(threadPriority, "uil-pool-")
        )
    }

    /**
     * Builds the same factory type that createExecutor uses, but with a prefix chosen by the
     * caller.
     */
    @JvmStatic
    fun createThreadFactory(threadPriority: Int, threadNamePrefix: String): ThreadFactory {
        return NamedThreadFactory(threadPriority, threadNamePrefix)
    }

    /**
     * Threads are named prefix, pool number, "-thread-" and thread number: the first factory built
     * with "uil-pool-" makes uil-pool-1-thread-1, then uil-pool-1-thread-2. A null prefix is
     * rendered as the text null.
     */
    class NamedThreadFactory(val priority: Int, namePrefix: String?) : ThreadFactory {
        val threadNumber = AtomicInteger(1)
        /**
         * Taken from the thread that builds the factory, not from the one that later calls
         * newThread.
         */
        val group: ThreadGroup? = Thread.currentThread().threadGroup
        val namePrefix: String = "$namePrefix${poolNumber.getAndIncrement()}-thread-"

        override fun newThread(r: Runnable?): Thread {
            // A stack size of 0 lets the VM choose. Threads are forced non-daemon whatever the
            // creator was, and a priority outside Thread's 1 to 10 range throws
            // IllegalArgumentException.
            val thread = Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0L)
            if (thread.isDaemon) {
                thread.isDaemon = false
            }

            thread.priority = priority
            return thread
        }

        companion object {
            /**
             * One counter shared by every factory in the process, so each factory gets its own
             * pool number.
             */
            @JvmField
            val poolNumber = AtomicInteger(1)
        }
    }

    /**
     * Returns value unchanged, with the same type T, and throws a NullPointerException with no
     * message for null.
     */
    fun <T> requireNonNull(value: T): T {
        if (value == null) {
            throw NullPointerException()
        } else {
            return value
        }
    }

    /**
     * Same as the other overload, but the exception carries message.
     */
    fun <T> requireNonNull(value: T, message: String): T {
        if (value == null) {
            throw NullPointerException(message)
        } else {
            return value
        }
    }
}
