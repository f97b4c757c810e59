package export;

import reporting.ErrorReporter;

import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.torrolin.videospeedchanger.service.VideoEncodeService;

/**
 * Handler of the hardware-encoder run of an export. It passes every event on to the export's
 * handler, except a failure: then the software-encoder command runs with that handler instead.
 */
public class ExecuteCallback extends ExecuteBinaryResponseHandler {
    private final VideoEncodeService service;
    private final ExecuteBinaryResponseHandler delegate;
    private final FFmpeg ffmpeg;
    private final String[] cpuCommand;
    private boolean fellBack = false;

    public ExecuteCallback(VideoEncodeService service, ExecuteBinaryResponseHandler delegate, FFmpeg ffmpeg, String[] cpuCommand) {
        this.service = service;
        this.delegate = delegate;
        this.ffmpeg = ffmpeg;
        this.cpuCommand = cpuCommand;
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onProgress(String s) {
        delegate.onProgress(s);
    }

    @Override
    public void onSuccess(String s) {
        delegate.onSuccess(s);
    }

    @Override
    public void onFailure(String s) {
        fellBack = true;
        try {
            service.runCommand(ffmpeg, cpuCommand, delegate);
        } catch (Exception e) {
            ErrorReporter.report(service, e, "FFmpeg error");
            service.handleEncodeResult(false);
        }
    }

    @Override
    public void onFinish() {
        // After a fallback the software run reports its own finish.
        if (!fellBack) {
            delegate.onFinish();
        }
    }
}
