package callbacks;

import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;

/**
 * Completion callback of an FFmpeg session. The id selects the body; only 16 is used: clear the
 * running flag, then report success or failure with the whole log, then finish.
 */
public final class SessionCallback implements FFmpegSessionCompleteCallback {
    private final int id;
    private final FFmpeg ffmpeg;
    private final ExecuteBinaryResponseHandler handler;

    public SessionCallback(int id, FFmpeg ffmpeg, ExecuteBinaryResponseHandler handler) {
        this.id = id;
        this.ffmpeg = ffmpeg;
        this.handler = handler;
    }

    @Override
    public void apply(FFmpegSession session) {
        if (id != 16) {
            return;
        }
        // Cleared first, so the handler may start the next command.
        ffmpeg.running.set(false);
        if (handler == null) {
            return;
        }
        if (ReturnCode.isSuccess(session.getReturnCode())) {
            handler.onSuccess(session.getOutput());
        } else {
            handler.onFailure(session.getOutput());
        }
        handler.onFinish();
    }
}
