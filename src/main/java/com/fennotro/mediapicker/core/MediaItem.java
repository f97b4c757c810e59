package com.fennotro.mediapicker.core;

import android.net.Uri;

/**
 * One image or video of the device's media store.
 */
public class MediaItem {

    public Uri uri;
    public String name;
    public String bucketId;
    public String bucketName;
    public long duration;
    public long size;
    public boolean video;
}
