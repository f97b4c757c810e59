package app.media.encode.callback;

/**
 * Told how an export ended.
 */
public interface EncodeResultListener {
    void handleEncodeResult(boolean success);
}
