/*
 * Queries the external media store's files table and turns the rows into MediaItem objects, then
 * can group them into folders. load builds a WHERE clause of ? placeholders with a matching
 * argument list taken from the config. It queries the content resolver with that clause and a
 * DATE_ADDED order, and reads each row by column position. folders walks that list once and keeps
 * both item and folder order.
 */
package com.fennotro.mediapicker.core;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's media store: the items of the configured kinds, MIME types and extensions,
 * in the configured order, and groups them into folders. Values go in as selection arguments.
 */
public final class MediaStoreLoader {

    /**
     * The cursor is read by index, so this order fixes the positions 0 to 6 used in load.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
    };

    private MediaStoreLoader() {
    }

    public static ArrayList<MediaItem> load(Context context, PickerConfig config) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (");
        // IMAGES lists only images, VIDEOS only videos, and any other kind lists both. At least
        // one type is always added, so the IN list is never empty.
        if (config.mediaKind != PickerConfig.VIDEOS) {
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if (config.mediaKind != PickerConfig.IMAGES) {
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        // The placeholders must match the one or two arguments just added, ahead of any arguments
        // added later.
        selection.append(args.size() == 2 ? "?,?)" : "?)");
        if (config.mimeTypes != null && config.mimeTypes.length > 0) {
            selection.append(" AND (");
            for (int i = 0; i < config.mimeTypes.length; i++) {
                selection.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.MIME_TYPE).append(" LIKE ?");
                args.add(config.mimeTypes[i].replace('*', '%'));
            }
            selection.append(")");
        }
        if (config.extensions != null && config.extensions.length > 0) {
            // an extension matches the file name's ending or the MIME subtype
            selection.append(" AND (");
            for (int i = 0; i < config.extensions.length; i++) {
                selection.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DISPLAY_NAME)
                        .append(" LIKE ? OR ").append(MediaStore.MediaColumns.MIME_TYPE).append(" LIKE ?");
                args.add("%." + config.extensions[i]);
                // Each extension adds two placeholders, filled in this order: mp4 adds %.mp4 for
                // the name and %/mp4 for the MIME type.
                args.add("%/" + config.extensions[i]);
            }
            selection.append(")");
        }
        String order = MediaStore.MediaColumns.DATE_ADDED
                + (config.sortOrder == PickerConfig.OLDEST_FIRST ? " ASC" : " DESC");

        ArrayList<MediaItem> items = new ArrayList<>();
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, PROJECTION, selection.toString(),
                args.toArray(new String[0]), order)) {
            // A null cursor ends the loop at once and leaves an empty list.
            while (cursor != null && cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.video = cursor.getInt(6) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                // The id is appended to the image or video collection, not to the files collection
                // that was queried.
                Uri base = item.video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                item.uri = ContentUris.withAppendedId(base, cursor.getLong(0));
                item.name = cursor.getString(1);
                item.bucketId = cursor.getString(2);
                item.bucketName = cursor.getString(3);
                item.duration = cursor.getLong(4);
                item.size = cursor.getLong(5);
                items.add(item);
            }
        } catch (RuntimeException e) {
            // no access to the media store: nothing is listed
        }
        return items;
    }

    public static ArrayList<MediaFolder> folders(List<MediaItem> items) {
        // Insertion order is kept, so folders follow the place of their first item in the sorted
        // list, and each folder's items keep that order too.
        LinkedHashMap<String, MediaFolder> folders = new LinkedHashMap<>();
        for (MediaItem item : items) {
            // String.valueOf turns a null bucket id into "null", so all such items share one
            // folder.
            String id = String.valueOf(item.bucketId);
            MediaFolder folder = folders.get(id);
            if (folder == null) {
                folder = new MediaFolder();
                folder.id = id;
                folder.name = item.bucketName;
                folders.put(id, folder);
            }
            folder.items.add(item);
        }
        return new ArrayList<>(folders.values());
    }
}
