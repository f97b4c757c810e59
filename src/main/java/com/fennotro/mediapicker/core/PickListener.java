package com.fennotro.mediapicker.core;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Hears what the picker ends with: the picked items, or back at its top level.
 */
public interface PickListener {

    void onPicked(ArrayList<Uri> uris);

    void onCancelled();
}
