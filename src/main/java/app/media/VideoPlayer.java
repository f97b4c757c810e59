package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torrolin.timelineview.model.SelectorModel;

import java.util.ArrayList;

import lib.media.player.listener.PlayerListener;

/**
 * Plays a video file in a PlayerView with ExoPlayer. While speedControlEnabled, each speed part
 * plays at its own speed and the rest at normal speed.
 */
public class VideoPlayer {
    // How often the position is checked against the parts while playing, in ms.
    private static final long SPEED_CHECK_INTERVAL = 20;

    public SimpleExoPlayer player;
    public boolean speedControlEnabled = false;
    public long position = 0;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<SelectorModel> selectors = new ArrayList<>();

    private final Runnable speedCheck = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (speedControlEnabled) {
                float speed = getSpeedAt(player.getContentPosition());
                if (player.getPlaybackParameters().speed != speed) {
                    player.setPlaybackParameters(new PlaybackParameters(speed));
                }
            }
            handler.postDelayed(this, SPEED_CHECK_INTERVAL);
        }
    };

    public VideoPlayer(Context context) {
        this.context = context;
    }

    /**
     * Prepares the video at path (a file path or a URI) in playerView, paused at its start.
     */
    public void initPlayer(Context context, PlayerView playerView, String path) {
        player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                handler.removeCallbacks(speedCheck);
                if (playWhenReady) {
                    handler.post(speedCheck);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if (VideoPlayer.this.context instanceof PlayerListener) {
                    ((PlayerListener) VideoPlayer.this.context).handleSupport(false);
                }
            }
        });
        player.setMediaItem(MediaItem.fromUri(path));
        player.prepare();
    }

    public void setSpeedSelectors(ArrayList<SelectorModel> selectors) {
        this.selectors = new ArrayList<>(selectors);
    }

    // The speed of the part that holds the time, normal speed outside the parts.
    private float getSpeedAt(long time) {
        for (SelectorModel selector : selectors) {
            if (time >= selector.getStartTime() && time < selector.getEndTime() && selector.getSpeed() > 0) {
                return selector.getSpeed();
            }
        }
        return 1f;
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void seekTo(long time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    public void release() {
        handler.removeCallbacks(speedCheck);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
