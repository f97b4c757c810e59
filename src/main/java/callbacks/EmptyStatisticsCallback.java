package callbacks;

import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

/**
 * Statistics callback of an FFmpeg session. The id selects the body; only 7 is used, and it
 * ignores the statistics.
 */
public final class EmptyStatisticsCallback implements StatisticsCallback {
    // Every id gets the same empty body.
    public EmptyStatisticsCallback(int id) {
    }

    @Override
    public void apply(Statistics statistics) {
        // Nothing to do for id 7.
    }
}
