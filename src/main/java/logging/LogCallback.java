/*
 * Adapts ffmpeg-kit's log callback to the response handler, turning each log message into an
 * onProgress call.
 */
package logging;

import com.arthenica.ffmpegkit.Log;
import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;

/**
 * Passes each FFmpeg log line to the handler's onProgress.
 */
public final class LogCallback implements com.arthenica.ffmpegkit.LogCallback {
    private final ExecuteBinaryResponseHandler handler;

    public LogCallback(ExecuteBinaryResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void apply(Log log) {
        // A null handler is allowed, and log lines are then dropped.
        if (handler != null) {
            handler.onProgress(log.getMessage());
        }
    }
}
