package lib.media.player.ffmpeg;

import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.videospeedchanger.video.WorkActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Handler of "ffmpeg -i <video>", which prints the video's streams and ends without output.
 * Sets the screen's audioMode (1 with a sound stream, -1 without) and starts the export of the
 * timeline's parts; when ffmpeg cannot run at all the device is not supported.
 */
public class FfmpegCallback extends ExecuteBinaryResponseHandler {
    private static final Pattern AUDIO_STREAM = Pattern.compile("Stream #\\d+:\\d+.*: Audio:");

    private final WorkActivity activity;
    private final String uri;

    public FfmpegCallback(WorkActivity activity, String uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onSuccess(String output) {
        handleOutput(output);
    }

    @Override
    public void onFailure(String output) {
        handleOutput(output);
    }

    // Runs on ffmpeg's thread: the screen is changed on its own thread.
    private void handleOutput(final String output) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // ffmpeg prints its version first whenever it runs.
                if (output == null || !output.contains("ffmpeg version")) {
                    activity.handleSupport(false);
                    return;
                }
                activity.audioMode = AUDIO_STREAM.matcher(output).find() ? 1 : -1;
                ArrayList<SelectorModel> parts = activity.timelineView != null
                        ? activity.timelineView.getSelectorList() : null;
                activity.startEncoding(uri, activity.filterSelectors(parts != null ? parts
                        : new ArrayList<SelectorModel>()), activity.audioMode);
            }
        });
    }
}
