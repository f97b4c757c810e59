/*
 * Serves MediaStore's authority from one in-memory SQLite table so picker code can run real SQL
 * queries. register() installs the provider, and Robolectric then calls onCreate to build the
 * table. add() inserts through the content resolver, so insert() stamps media_type from the images
 * or video URI. query() narrows the caller's selection to that media type and, for an item URI, to
 * its row id.
 */
package com.fennotro.mediapicker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store for the picker tests: one files table behind MediaStore's authority,
 * with its files, images and videos views, answering queries as SQL with their arguments.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Created in onCreate and held for the provider's lifetime; queries and inserts all go to its
     * single "files" table.
     */
    private SQLiteDatabase db;

    /**
     * Must run before add() or any query, because it creates the provider and triggers onCreate.
     */
    public static void register() {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds an item as a device's media scanner would; returns its media store URI. */
    public static Uri add(Context context, String mimeType, String path, String bucket, long dateAdded) {
        // The MIME prefix picks the insert URI, and through it the media_type that insert()
        // stores.
        boolean video = mimeType.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // The name is the text after the last slash, so "/sdcard/Pictures/a.jpg" gives "a.jpg"; a
        // path with no slash gives index -1 + 1 = 0, the whole path.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        // Equal bucket names give equal String.hashCode values, so items in one folder share a
        // bucket id.
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucket.hashCode());
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // Returns the collection URI with the new row id appended.
        return context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // duration and _size default to 0 because add() never sets them.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, date_added INTEGER, duration INTEGER DEFAULT 0, _size INTEGER DEFAULT 0,"
                + " mime_type TEXT, media_type INTEGER)");
        return true;
    }

    private static String mediaType(Uri uri) {
        // Segment 1 of "external/images/media/..." is "images"; a URI with fewer than two path
        // segments makes get(1) throw.
        String kind = uri.getPathSegments().get(1);
        // 3 and 1 are MediaStore's video and image media types; any other kind gives null, meaning
        // no type filter.
        return kind.equals("video") ? "3" : kind.equals("images") ? "1" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String type = mediaType(uri);
        // The caller's selection is wrapped in parentheses so an OR inside it stays under the type
        // filter; "a OR b" on images becomes "media_type=1 AND (a OR b)".
        String where = type == null ? selection : "media_type=" + type + (selection == null ? "" : " AND (" + selection + ")");
        // Four segments mark an item URI such as external/images/media/7, whose last segment
        // parseId reads as the row id.
        if (uri.getPathSegments().size() == 4) {
            where = "_id=" + ContentUris.parseId(uri) + (where == null ? "" : " AND (" + where + ")");
        }
        // args fill the selection's ? placeholders unchanged.
        return db.query("files", projection, where, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only images or video URIs can be inserted here; for any other URI mediaType returns null
        // and parseInt throws.
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, Integer.parseInt(mediaType(uri)));
        // db.insert returns the new row id, which becomes the last segment of the returned URI.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    /**
     * Lookups of type, delete and update are answered without touching the table.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
