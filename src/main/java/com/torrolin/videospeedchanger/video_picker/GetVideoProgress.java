/*
 * Callback with one method that receives an int progress named percent.
 */
package com.torrolin.videospeedchanger.video_picker;

public interface GetVideoProgress {

    void onProgress(int percent);
}
