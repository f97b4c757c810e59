package lib.media.player.listener;

/**
 * The screen that shows a VideoPlayer: told when the device cannot play the video.
 */
public interface PlayerListener {
    void handleSupport(boolean isPreferredDevice);
}
