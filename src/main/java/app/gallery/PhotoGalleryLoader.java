/*
 * Pages through the device's MediaStore images, newest first, and hands them out as content URIs.
 * queryImageUris runs the query again on every call and reads only the slice that starts at
 * offset. It then advances offset and loadedCount, and these public fields carry the paging state
 * from one call to the next. One loader instance must therefore serve a whole scroll, and calls
 * are expected in sequence, because both fields are plain ints updated without locking. loadRows
 * requests the next unfiltered page and groups it for display, while listFileUris separately turns
 * a directory listing into file URIs.
 */
package app.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.analytics.AnalyticsLogger;
import app.util.AppHelper;

import com.dallarel.MainActivity;
import com.dallarel.model.PhotoGalleryRow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads photo gallery rows.
 */
public class PhotoGalleryLoader {

    /**
     * Cursor position where the next page starts; zero marks the first page, which holds one item
     * fewer.
     */
    public int offset = 0;

    /**
     * How many images are counted as read so far; the next call compares it to the cursor count to
     * set exhausted.
     */
    public int loadedCount = 0;

    /**
     * Once true, queryImageUris returns an empty list straight away without reading the cursor.
     */
    public volatile boolean exhausted = false;

    /**
     * Volatile, so a write from one thread is visible to readers on another thread.
     */
    public volatile boolean loading = false;

    /**
     * Each call reads only the next page, grouped into rows of six; the last row may be shorter.
     * An empty page, no context or no storage access gives an empty list.
     */
    public List<PhotoGalleryRow> loadRows(Context context) {
        // With the 23-item first page, rows come out as 6, 6, 6 and 5; a later full page of 24
        // gives four full rows.
        final List<PhotoGalleryRow> rows = new ArrayList<>(2);
        PhotoGalleryRow row = new PhotoGalleryRow();
        // A null folder means the whole image collection, and a null result means no context or no
        // storage permission.
        final List<String> imageUris = queryImageUris(context, null);
        if (imageUris == null) {
            return rows;
        }
        for (final String imageUri : imageUris) {
            row.add(imageUri);
            if (row.size() == 6) {
                rows.add(row);
                row = new PhotoGalleryRow();
            }
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    /**
     * Returns null when listFiles does, which happens when the path is not a readable directory;
     * otherwise each entry becomes a file URI, in whatever order listFiles gives.
     */
    public List<String> listFileUris(File directory) {
        final File[] files = directory.listFiles();
        if (files == null) {
            return null;
        }
        final List<String> uris = new ArrayList<>();
        for (File file : files) {
            uris.add("file://" + file.getPath());
        }
        return uris;
    }

    /**
     * Lazily reads pages of images from MediaStore.
     */
    public List<String> queryImageUris(final Context context, final File folder) {
        if (context == null) {
            return null;
        }
        // The context must be a MainActivity; any other Context makes this cast throw
        // ClassCastException.
        final MainActivity activity = (MainActivity)context;
        if (!AppHelper.hasStoragePermission(activity)) {
            return null;
        }
        final List<String> imageUris = new ArrayList<>(24);
        final String[] cols = new String[] {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
        };
        Cursor cursor = null;
        if (folder == null) {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } else {
            // For folder /sdcard/Pics, /sdcard/Pics/a.jpg passes both patterns, while
            // /sdcard/Pics/sub/b.jpg matches the NOT LIKE pattern and is dropped, so only images
            // directly inside the folder remain.
            final String folderPathWildcard = "%" + folder + "%";
            final String subFolderPathWildcard = "%" + folder + "/%/%";
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
                    MediaStore.Images.Media.DATA + " LIKE ? AND " +
                            MediaStore.Images.Media.DATA + " NOT LIKE ? ",
                    new String[] {folderPathWildcard, subFolderPathWildcard},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        }
        final int pageSize = offset == 0 ? 24 - 1 : 24; //the first page holds one item fewer
        if (cursor == null || exhausted) {
            if (cursor != null) {
                cursor.close();
            }
            return imageUris;
        }
        // The flag is set from the count left by the previous call, so with 30 images the calls
        // read 23, then 7, then set exhausted and return nothing, and only the fourth call returns
        // before reading.
        exhausted = loadedCount == cursor.getCount();
        int imageIndex;
        final int toImageIndex = Math.min(offset + pageSize, cursor.getCount());
        for (imageIndex = offset; imageIndex < toImageIndex; imageIndex++) {
            cursor.moveToPosition(imageIndex);
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            // Skipped entries are logged but not replaced, so a page can hold fewer URIs than
            // pageSize.
            if (uri == null || Uri.EMPTY.equals(uri)) {
                AnalyticsLogger.logEvent(activity, "photo_gallery_loader_empty_uri");
            } else {
                imageUris.add(uri.toString());
            }
        }
        offset = toImageIndex;
        // With 10 images the first page size of 23 exceeds the count, so loadedCount jumps to 10;
        // the final else branch covers a count that has dropped below loadedCount.
        if (pageSize > cursor.getCount()) {
            loadedCount = cursor.getCount();
        } else if (loadedCount < cursor.getCount()) {
            if (cursor.getCount() - loadedCount <= pageSize) {
                loadedCount = cursor.getCount();
            } else {
                loadedCount += pageSize;
            }
        } else {
            loadedCount = cursor.getCount();
        }
        cursor.close();
        return imageUris;
    }
}
