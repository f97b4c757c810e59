package com.fennotro.mediapicker.core;

import java.util.ArrayList;

/**
 * A media store bucket (a folder on the device) and its listed items, newest first by default.
 */
public class MediaFolder {

    public String id;
    public String name;
    public final ArrayList<MediaItem> items = new ArrayList<>();
}
