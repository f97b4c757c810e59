package com.torrolin.videospeedchanger.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import editor.config.EditorConfig;
import app.timeline.view.util.DisplayUtils;
import media.model.VideoInfo2;
import app.timeline.selector.TimelineView;
import app.media.VideoPlayer;
import lib.media.player.ffmpeg.FfmpegCallback;
import lib.media.player.listener.PlayerListener;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.fennotro.libffmpeg.FFmpeg;
import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.videospeedchanger.ImageUtils;
import com.torrolin.videospeedchanger.JniUtils;
import com.torrolin.videospeedchanger.MainActivity;
import com.torrolin.videospeedchanger.R;
import com.torrolin.videospeedchanger.service.VideoEncodeService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Main screen used for loading video, selecting timeline and
 * performing speed changing in video with encoding
 */

public class WorkActivity extends Activity implements OnClickListener, PlayerListener,
        TimelineView.TimelineCallback
{
    // global declaration
    public String videoPath;
    public ImageView playIcon, backIcon, doneIcon, tutorialIcon;
    public TextView timeText;
    public RelativeLayout mainParent, playerLayout,timelineLayout;
    public PlayerView playerView;
    public Button muteButton;
    public CheckBox autoPlayCheck;

    public FFmpeg ffmpeg;
    public Dialog processDialog;
    public ProgressBar progressBar;
    public TextView processText;
    public String outputPath = null;
    /**
     * Id of the encoding notification that is cancelled on cancel and on a finishing message.
     */
    public int notificationId = 140;
    public ArrayList<SelectorModel> selectors;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public Handler handler;
    public Runnable updateRunnable;
    public int audioMode = -1;

    /**
     * Both values are in milliseconds, as read from the metadata and the player.
     */
    public long currentPosition = 0, totalDuration = 0;
    public VideoPlayer player = null;
    public TimelineView timelineView = null;
    public boolean autoPlayEnabled = false, isPlaying = false, isMuted = false;

    /**
     * In pixels; set once the parent layout has been measured.
     */
    public int timelineOffset = 0;
    public float parentHeight = 0;

    /*
       Sets up the layout, the views, the preferences and FFmpeg, and attaches the click listeners.
       Once the parent layout has been measured, the space left for the player is computed and the video is loaded.
       Without extras an error dialog is shown.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.work_activity);

        Intent intent = getIntent();
        Bundle bundle1 = intent.getExtras();

        if (bundle1 != null)
        {
            videoPath = bundle1.getString("videoPath");

            //All UI id from xml
            mainParent = findViewById(R.id.main_parent);
            playerLayout = findViewById(R.id.player_layout);
            timeText = findViewById(R.id.text_player_time);
            playerView = findViewById(R.id.player_view);
            playIcon = findViewById(R.id.play_video);
            backIcon = findViewById(R.id.icon_back);
            doneIcon = findViewById(R.id.btn_done);
            tutorialIcon = findViewById(R.id.show_tutorial);
            playerView.setShutterBackgroundColor(Color.TRANSPARENT);
            muteButton = findViewById(R.id.mute);
            timelineLayout = findViewById(R.id.timeline_lay);
            autoPlayCheck = findViewById(R.id.auto_play);

            prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // get FFmpeg instance through JniUtils
            ffmpeg = JniUtils.printLogJni(this, ffmpeg, "Print this log");

            // setOnClickListener to ui element
            playIcon.setOnClickListener(this);
            playerLayout.setOnClickListener(this);
            backIcon.setOnClickListener(this);
            doneIcon.setOnClickListener(this);
            tutorialIcon.setOnClickListener(this);

            // mute
            muteButton.setBackgroundResource(R.drawable.unmute);
            muteButton.setOnClickListener(muteListener);

            // get parent height
            mainParent.post(new Runnable()
            {
                public void run()
                {
                    parentHeight = mainParent.getHeight();
                    // This runs after layout, when getHeight is no longer zero. timelineOffset is
                    // the parent height minus 215 dp in pixels and is the height limit for sizing
                    // the video. For example, 1920 px minus 645 px gives 1275.
                    timelineOffset = Math.round(parentHeight - ImageUtils.dpToPx(WorkActivity.this,
                            215));
                    loadVideo(videoPath);
                }
            });
        }
        else
        {
            videoPath = null;
            showErrorDialog();
        }
    }

    /*
        Reads the video's metadata and sizes the player layout from the resized dimensions
        (width and height swapped for rotated videos).
        When the metadata flag is "yes" and the duration is positive, it shows the timeline,
        creates the player if needed and moves the timeline to the start.
        Any failure shows the error dialog.
    */
    public final void loadVideo(@NonNull String videoPath)
    {
        int videoWidth, videoHeight;
        float rotation;
        String mimeType;

        try
        {
            VideoInfo2 metadata = new VideoInfo2().readMetadata(this, Uri.parse(videoPath));

            if (metadata != null)
            {
                totalDuration = metadata.durationMs;
                currentPosition = 0;
                rotation = metadata.rotation;
                mimeType = metadata.mimeType;

                int[] dims = JniUtils.getResizeDimens(this, metadata.width, metadata.height,
                        DisplayUtils.getScreenWidth(this), timelineOffset);

                // At 90 or 270 degrees the stored frame is shown turned, so the resized width and
                // height trade places.
                if (rotation == 0 || rotation == 180 || rotation == 360)
                {
                    videoWidth = dims[0];
                    videoHeight = dims[1];
                }
                else
                {
                    videoHeight = dims[0];
                    videoWidth = dims[1];
                }

                // The timeline, handler and player are set up only when the metadata mimeType is
                // exactly "yes" and the duration is above zero. Otherwise nothing is shown and no
                // error is raised.
                if (mimeType != null && mimeType.equals("yes") && totalDuration > 0)
                {
                    showTimeline(Uri.parse(videoPath));

                    // handler is created only here. startPlayback and its update loop depend on
                    // this branch having run.
                    handler = new Handler();
                    playerLayout.getLayoutParams().height = videoHeight;

                    // onResume also creates a player when none exists, so one is made here only if
                    // that has not happened.
                    if (player == null)
                    {
                        player = new VideoPlayer(this);
                        player.initPlayer(this, playerView, videoPath);
                        player.setVolume(1f);
                        setPosition(currentPosition);
                    }

                    if (timelineView != null)
                    {
                        timelineView.setScrollViewPosition(0);
                    }

                }
            }
        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
            showErrorDialog();
        }
    }

    /*
        Builds the timeline view for the given video with the app's colours, adds it to the timeline layout,
        registers this activity as its callback and starts the tutorial animation while the tutorial
        has not been dismissed.
    */

    public final void showTimeline(Uri sourceUri)
    {
        // The tutorial flag defaults to true until onSelectorHidden stores false.
        boolean showTutorial = prefs.getBoolean("showTutorial", true);

        EditorConfig config = new EditorConfig(this, sourceUri);
        config.borderColor = getResources().getColor(R.color.background_color);
        config.disabledColor = getResources().getColor(R.color.colorPrimaryDark);
        config.marginTop = 0;
        config.textColor = getResources().getColor(R.color.color_white);
        config.snapEnabled = false;
        // The timeline loops only while the tutorial is still shown.
        config.loopEnabled = showTutorial;
        config.highlightColor = Color.TRANSPARENT;

        // get timeline view
        timelineView = config.context != null && config.sourceUri != null
                ? new TimelineView(config) : null;

        // if timeline view not equal to null then show timeline view
        if (timelineView != null)
        {
            //add timeline view to relative layout
            timelineLayout.addView(timelineView);
            //set timeline callback
            timelineView.setOnTimelineCallbackListener(this);
            // start animating tutorial
            if (showTutorial && timelineView.isSelectorEnabled())
            {
                timelineView.startAnimations();
            }
        }
    }

    /*
        Shows the play icon, pauses the player and stops the progress updates,
        marks playback as stopped and lets the user scroll the timeline again.
    */
    public final synchronized void pausePlayback()
    {
        // update play icon image to indicate that video is paused
        playIcon.setBackgroundResource(R.drawable.ic_play_btn);

        // pause player
        if (player != null)
        {
            SimpleExoPlayer exoPlayer = player.player;
            if (exoPlayer != null)
            {
                exoPlayer.setPlayWhenReady(false);
            }

            if (handler != null)
            {
                handler.removeCallbacks(updateRunnable);
            }
        }

        isPlaying = false;

        if (timelineView != null) {
            // set scroll mode
            timelineView.setScrollByUser(true);
        }
    }

    /*
        Handles clicks:
              ->  Done: pauses playback if playing, then runs FFmpeg on the video, or shows an error dialog when there is no video.
              ->  Back: same as the back button.
              ->  Play: toggles playback when the timeline exists.
              ->  Tutorial: starts the tutorial animation when it is not already shown.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.btn_done:
                // Pausing first stops the update loop before FFmpeg is started.
                if (isPlaying)
                {
                    onSelectorPressed();
                }

                if (videoPath != null)
                {
                    audioMode = -1;
                    String cmdStr = "-i";   // command

                    String outPath = videoPath;
                    runFFmpegCommand(new String[]{cmdStr, videoPath}, outPath);
                }
                else
                {
                    showErrorDialog();
                }
                break;

            case R.id.icon_back:
                onBackPressed();
                break;

            case R.id.play_video:

                if (timelineView != null)
                {
                    togglePlayback();
                }
                break;

            case R.id.show_tutorial:

                if (timelineView != null && !timelineView.isTimelineShown())
                {
                    timelineView.startAnimations();
                }
                break;
        }
    }

    // Muting audio playing from video
    public View.OnClickListener muteListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The two listeners replace each other on the button, so taps alternate. isMuted is
            // read again by onResume and passed to ShareActivity.
            isMuted = true;
            player.setVolume(0f);

            muteButton.setBackgroundResource(R.drawable.mute);
            muteButton.setOnClickListener(unmuteListener);
        }
    };

    // Unmuting audio playing from video
    public View.OnClickListener unmuteListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            isMuted = false;
            player.setVolume(1f);

            muteButton.setBackgroundResource(R.drawable.unmute);
            muteButton.setOnClickListener(muteListener);
        }
    };

    /*
        Starts encoding the video with the given selectors.
        The output duration is the original duration minus the selected parts plus those parts
        scaled by 1 / speed. The output goes to DCIM/Video Speed Changer; the VideoInfo is handed to
        VideoEncodeService together with a receiver for its progress, and the progress dialog is shown.
        Without selectors a message is shown; if the service is already running or anything fails,
        the error dialog is shown.
    */
    public final void startEncoding(final String inputPath, final ArrayList<SelectorModel> selectorArrayList,
                               final int addOptions)
    {
        try
        {
            // An empty list shows the no_timeline message and starts nothing.
            if (selectorArrayList.size() != 0)
            {
                // durations of the selected parts before and after the speed change
                long selectedDuration = 0;
                long changedDuration = 0;
                float speed;

                // calculate duration required for encoding video after speed change
                for (int i = 0; i < selectorArrayList.size(); i++)
                {
                    //get each selector
                    SelectorModel tm = selectorArrayList.get(i);

                    // get speed
                    speed = 1 / tm.getSpeed();

                    // get duration of selected video part of timeline
                    long endTime = tm.getEndTime() - tm.getStartTime();

                    // The speed variable holds the inverse of the selector's speed, so each part's
                    // new length is its length divided by its speed. For example, a 10000 ms part
                    // at speed 2 adds 10000 to selectedDuration and 5000 to changedDuration. The
                    // cast truncates the running sum on every pass.
                    selectedDuration = selectedDuration + endTime;
                    // duration of video after speed change
                    changedDuration = (long) (speed * endTime + changedDuration);
                }

                // duration of the output video
                long totalDuration = this.totalDuration - selectedDuration + changedDuration;
                // The VideoInfo start and end time fields carry the input and output durations,
                // not a cut range. For example, a 60000 ms video with one 10000 ms part at speed 2
                // gives 60000 and 55000.
                long startEncodeTime = this.totalDuration;
                long endEncodeTime = totalDuration;

                final File outputFile, dir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File videoDirectory = new File(dir, "Video Speed Changer");
                // if directory is not exist then create directory
                if (!videoDirectory.exists())
                {
                    if (!videoDirectory.mkdirs())
                    {
                        getResources().getString(R.string.directory_error);

                        Toast.makeText(getApplicationContext(), getResources().
                                getString(R.string.directory_error), Toast.LENGTH_LONG).show();
                    }
                }

                // output file name
                outputFile = new File(videoDirectory, "fast_slow_" + System.currentTimeMillis()
                        + ".mp4");

                // prepare video info before encoding video
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setPath(inputPath); // set input video
                videoInfo.setStartTime(startEncodeTime);
                videoInfo.setEndTime(endEncodeTime);
                videoInfo.setTitle(outputFile.getAbsolutePath());

                // Only -1 turns the option off. Any other value turns it on.
                if (addOptions == -1)
                {
                    videoInfo.setEnabled(false);
                }
                else
                {
                    videoInfo.setEnabled(true);
                }

                videoInfo.setSelectors(selectorArrayList);

                // the rest of what the export reads: rotation, orientation and frame rate
                VideoInfo2 metadata = new VideoInfo2().readMetadata(this, Uri.parse(inputPath));
                if (metadata != null)
                {
                    videoInfo.rotation = (int) metadata.rotation;
                    videoInfo.isVideoLandScape = metadata.rotation % 180 == 0
                            ? metadata.width > metadata.height : metadata.height > metadata.width;
                }
                videoInfo.fps = readFrameRate(inputPath);

                // if service is stopped then start encoding video
                if (!isServiceRunning(VideoEncodeService.class))
                {
                    // The receiver is registered on the application context, so it is unregistered
                    // there too, in cancel and onDestroy.
                    if (Build.VERSION.SDK_INT >= 33)
                    {
                        getApplicationContext().registerReceiver(progressReceiver,
                                new IntentFilter("myBroadcastFastSlow"), Context.RECEIVER_NOT_EXPORTED);
                    }
                    else
                    {
                        getApplicationContext().registerReceiver(progressReceiver,
                                new IntentFilter("myBroadcastFastSlow"));
                    }
                    Intent intent = new Intent(WorkActivity.this, VideoEncodeService.class);
                    intent.putExtra("videoInfo", videoInfo);
                    startService(intent);
                    showProcessDialog();
                }
                else
                {
                    showErrorDialog();
                }

            }
            else
            {
                showMessageDialog(getResources().getString(R.string.no_timeline), false);
            }
        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
            showErrorDialog();
        }
    }

    // frames per second of the video's first video track, 0 when unknown
    private static long readFrameRate(String path)
    {
        MediaExtractor extractor = new MediaExtractor();
        try
        {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/"))
                {
                    return Math.round(ImageUtils.readVideoFormatNumber(format, MediaFormat.KEY_FRAME_RATE, 0).doubleValue());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            extractor.release();
        }
        return 0;
    }

    /*
        If the video is already playing, playback is paused instead. Without a player nothing happens.
        Otherwise the timeline scrolling is locked, the selectors and speed are applied to the player,
        the player seeks to the start time and starts, and every millisecond the time text and the
        timeline are updated until the position reaches the total duration, where playback is paused.
    */
    public final synchronized void startPlayback(long playbackStartTime, ArrayList<SelectorModel>
            selectors, float speed)
    {
        if (isPlaying)
        {
            // user pressed on screen
            onSelectorPressed();
            return;
        }

        if (player == null)
        {
            return;
        }

        try
        {
            // isPlaying is set before anything else, so a second call during this playback takes
            // the pause branch above.
            isPlaying = true;

            if (timelineView != null)
            {
                timelineView.setScrollByUser(false);// set scroll mode
            }

            // Selectors and the initial speed are given to the player before the seek and play, so
            // playback starts at the selected speed.
            player.speedControlEnabled = true;
            player.setSpeedSelectors(selectors);
            player.player.setPlaybackParameters(new PlaybackParameters(speed));

            if (player.player != null)
            {
                player.player.seekTo(playbackStartTime);
                player.player.setPlayWhenReady(true);
            }

            // handler play progress
            handler.removeCallbacks(updateRunnable);
            // The runnable is stored in updateRunnable so that pausePlayback and onDestroy can
            // remove it. The removeCallbacks just before this keeps only one update loop alive. It
            // reposts itself every 1 ms until the position reaches totalDuration.
            handler.postDelayed(updateRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (player.player != null)
                    {
                        player.position = player.player.getContentPosition();
                    }

                    // Reaching totalDuration stops the loop, leaves the timeline at the end and
                    // pauses.
                    if (player.position >= totalDuration)
                    {
                        if (isPlaying)
                        {
                            if (timelineView != null)
                            {
                                timelineView.setScrollViewPosition(totalDuration);
                            }
                            onSelectorPressed();
                        }
                    }
                    else
                    {
                        // set play progress time
                        currentPosition = player.position;
                        timeText.setText(ImageUtils.getTimeString(currentPosition));
                        if (timelineView != null)
                        {
                            timelineView.setScrollViewPosition(currentPosition);
                        }
                        handler.postDelayed(this, 1);
                    }
                }
            }, 1);
        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
        }
    }

    // Keeps only the selectors whose time range is longer than zero
    public final ArrayList<SelectorModel> filterSelectors(ArrayList<SelectorModel> selectorList)
    {
        ArrayList<SelectorModel> selectorArrayList = new ArrayList<>();

        for (int i = 0; i < selectorList.size(); i++)
        {
            SelectorModel tm = selectorList.get(i);

            float milliseconds;
            milliseconds = (float) (tm.getEndTime() - tm.getStartTime());

            // Ranges of zero or below are dropped. The order is kept, and the given list is left
            // unchanged.
            if (milliseconds > 0)
            {
                selectorArrayList.add(tm);
            }
        }

        return selectorArrayList;
    }

    /*
        Receives the progress of VideoEncodeService.
        On failure it closes the progress dialog, deletes the output file and shows an error that closes the screen.
        On completion it closes the progress dialog, releases the player, stops the tutorial animation
        and opens ShareActivity with the output video.
    */

    public BroadcastReceiver progressReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                int progress = bundle.getInt("progress");
                String currentTime = bundle.getString("time");
                // The path is kept in outputPath so that the cancel button can delete the partial
                // file.
                outputPath = bundle.getString("pathVideo");

                progressBar.setProgress(progress);
                // The "time" extra holds either "Failed", a progress text, or the process_complete
                // string.
                if (currentTime.equals("Failed"))
                {
                    processDialog.dismiss();
                    if (isInOutputFolder(outputPath))
                    {
                        deleteFile(Uri.parse(outputPath));
                    }
                    showMessageDialog(getResources().getString(R.string.error_msg), true);
                }
                else
                {
                    processText.setText(currentTime);
                    // Completion needs both the process_complete text and progress 100.
                    if (currentTime.equals(getResources().getString(R.string.process_complete)) &&
                            progress == 100)
                    {
                        processText.setText(getResources().getString(R.string.process_complete));
                        processDialog.dismiss();

                        // The player is released before ShareActivity opens. onResume creates a
                        // new one at position 0 when this screen returns.
                        if (player != null)
                        {
                            player.release();
                            player = null;
                        }

                        if (timelineView != null && timelineView.isTimelineShown())
                        {
                            timelineView.stopAnimations();
                        }

                        // open share screen with the output video
                        Intent intent1 = new Intent(WorkActivity.this, ShareActivity.class);
                        intent1.putExtra("WhichActivity", "work");
                        intent1.putExtra("uri", outputPath);
                        intent1.putExtra("isMuted", isMuted);
                        startActivity(intent1);
                    }
                }
            }
        }
    };

    /*
        Timeline callback: pauses playback.
      */
    @Override
    public void onSelectorPressed()
    {
        pausePlayback();
    }

    /*
        Timeline callback, nothing to do here.
     */
    @Override
    public void onSelectorReleased()
    {

    }


    /*
        Timeline callback: when auto play is checked, pauses a running playback and starts playback again
        with the updated selectors.
     */
    @Override
    public void onSelectorUpdated()
    {
        if (autoPlayCheck.isChecked())
        {
            // pausePlayback leaves isPlaying false, so togglePlayback always starts a new playback
            // here with the updated selectors.
            if(isPlaying)
            {
                pausePlayback();
            }
            if (timelineView != null)
            {
                togglePlayback();
            }
        }
    }

    /*
        Timeline callback: while playing, passes the current selectors to the player.
        Without a timeline or selectors, playback is stopped.
     */
    @Override
    public void onSelectorShown()
    {
        // get speed on each part of video and set it in exoplayer
        if (isPlaying)
        {
            if (timelineView != null)
            {
                ArrayList<SelectorModel> s = timelineView.getSelectorList();
                if (s != null)
                {
                    player.setSpeedSelectors(s);
                }
                else
                {
                    isPlaying = false;
                    onSelectorPressed();
                }
            }
            else
            {
                isPlaying = false;
                onSelectorPressed();
            }
        }
    }

    /*
        Timeline callback: the tutorial is not shown again and its animation is stopped.
     */
    @Override
    public void onSelectorHidden()
    {
        // do not show the tutorial again
        if (prefs.getBoolean("showTutorial", true))
        {
            prefsEditor.putBoolean("showTutorial", false);
            // commit writes synchronously. The check above means this happens once, after which
            // the flag stays false.
            prefsEditor.commit();
        }

        // stop animation if user gets timeline animation on screen

        if (timelineView != null && timelineView.isTimelineShown())
        {
            timelineView.stopAnimations();
        }
    }

    /*
        Timeline callback, nothing to do here.
     */
    @Override
    public void onSelectorVisibilityChanged(boolean visible)
    {

    }

    /*
        Timeline callback for a new position: pauses playback if it is running,
        then sets the new position.
     */
    @Override
    public void onTimeChanged(long time)
    {

        if (isPlaying)
        {
            pausePlayback();
        }
        // Playback is paused first because setPosition only seeks the player while not playing.
        setPosition(time);
    }

    /*
        Timeline callback, nothing to do here.
     */
    @Override
    public void onTimelineReset()
    {

    }

    /*
        Switches the play icon and starts or stops playback from the current position
        (from the start when the end is less than 100 ms away), using the speed at that
        position and the timeline's selectors. Without selectors, playback is stopped.
     */
    public final void togglePlayback()
    {
        if (timelineView != null)
        {
            //set play icon image
            playIcon.setBackgroundResource(isPlaying ? R.drawable.ic_play_btn : R.drawable.ic_stop);

            // set player position
            long playbackStartTime;

            // Within 100 ms of the end, playback restarts from zero. For example, with
            // totalDuration 10000 and currentPosition 9950, playback starts at 0.
            if (currentPosition == totalDuration || (totalDuration - currentPosition) < 100)
            {
                // set to zero milliseconds after replaying video
                playbackStartTime = 0;
            }
            else
            {
                playbackStartTime = currentPosition;
            }

            // Only the speed at the start position is applied directly. Later parts get their
            // speed through the selector list handed to the player.
            float speed = timelineView.getSpeedAtTime(playbackStartTime);
            // get speed on each part of video and set it in exoplayer
            ArrayList<SelectorModel> s = timelineView.getSelectorList();

            if (s != null)
            {
                startPlayback(playbackStartTime, s, speed);
            }
            else
            {
                isPlaying = false;
                onSelectorPressed();
            }
        }
    }


    /*
    Sets the current position; while not playing, also seeks the player and updates the time text
    */
    public void setPosition(long time)
    {
        // While playing, only the field changes. The update loop overwrites it on its next pass.
        currentPosition = time;
        if (!isPlaying)
        {
            if (player != null)
            {
                player.seekTo(currentPosition);
            }
            timeText.setText(ImageUtils.getTimeString(currentPosition));
        }
    }

    /*
        Shows the not-supported dialog when isPreferredDevice is false.
     */
    public void handleSupport(boolean isPreferredDevice)
    {
        if (!isPreferredDevice)
        {
            showNotSupportedDialog();
        }
    }

    /*
        Shows a dialog telling that the device is not supported; OK closes the screen.
    */
    public void showNotSupportedDialog()
    {
        // Display a dialog indicating that the app is not supported on the current device.
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so OK is the only way out, and it closes the screen.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.error_dialog);

        TextView txthead = dialog.findViewById(R.id.txtapp);
        txthead.setText(getResources().getString(R.string.not_supported));

        TextView txt = dialog.findViewById(R.id.txt);
        txt.setText(getResources().getString(R.string.device_not));

        Button ok = dialog.findViewById(R.id.btn_ok);
        ok.setText(getResources().getString(R.string.ok));

        ok.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });

        Button btnConti = dialog.findViewById(R.id.btn_conti);
        btnConti.setVisibility(View.GONE);

        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();
    }

    /*
        Pauses playback if it is running and asks whether to leave the screen.
     */
    @Override
    public void onBackPressed()
    {

        if (isPlaying)
        {
            onSelectorPressed();
        }
        showBackDialog();
    }

    /*
        Asks the user to confirm leaving the screen.
      */
    public void showBackDialog()
    {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.back_dialog);

        Button no = dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        Button yes = dialog.findViewById(R.id.btn_yes);
        yes.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish comes before dismiss. The dialog is still closed because dismiss follows
                // in the same click.
                finish();// exit from this screen
                dialog.dismiss();
            }
        });

        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();

    }

    /*
        Shows the encoding progress. One button goes to the main screen without stopping the service;
        cancel stops the service, unregisters the progress receiver, cancels the notification
        and deletes the incomplete output file.
     */
    public final void showProcessDialog()
    {
        processDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        processDialog.setContentView(R.layout.video_process_dialog);
        // Not cancelable, so only the two buttons close the progress dialog.
        processDialog.setCancelable(false);

        processText = processDialog.findViewById(R.id.process_txt);

        progressBar = processDialog.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        Button btnNotify = processDialog.findViewById(R.id.btn_notify);
        TextView txtCancel = processDialog.findViewById(R.id.cancel_service);
        // go to main screen while the service keeps encoding
        btnNotify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of
                // stacking a new one. The service is not stopped.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();//finish current screen
                processDialog.dismiss();
            }
        });

        // Stop encoding video and stop service
        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                processDialog.dismiss();
                Intent intent = new Intent(WorkActivity.this, VideoEncodeService.class);
                stopService(intent);// stop service when user click on cancel process

                try
                {
                    // The receiver may already be unregistered. The exception is only logged so
                    // that the notification is still cancelled and the file is still deleted.
                    getApplicationContext().unregisterReceiver(progressReceiver);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }

                // cancel notification
                NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // notificationId is 140 and is the same id that showMessageDialog cancels.
                notificationManager.cancel(notificationId);

                // Only files inside the output folder are deleted. A null or foreign outputPath
                // leaves storage untouched.
                if (isInOutputFolder(outputPath))
                {
                    deleteFile(Uri.parse(outputPath));// delete in-complete file from storage
                }
            }
        });

        if (processDialog.getWindow() != null)
        {
            processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            processDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        processDialog.show();
    }

    // whether the given path lies inside the output folder DCIM/Video Speed Changer
    private boolean isInOutputFolder(String path)
    {
        if (path == null)
        {
            return false;
        }
        String filePath = Uri.parse(path).getPath();
        if (filePath == null)
        {
            return false;
        }
        try
        {
            // This must stay the same folder that startEncoding writes into, or failed and
            // cancelled output will no longer be deleted.
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "Video Speed Changer").getCanonicalFile();
            File file = new File(filePath).getCanonicalFile();
            // Both paths are made canonical, so ".." parts and links are resolved before the
            // check. The appended separator keeps a sibling folder such as "Video Speed Changer2",
            // and the folder itself, from matching.
            return file.getPath().startsWith(dir.getPath() + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    // delete particular media from storage and tell the media scanner
    public final boolean deleteFile(Uri imagePath)
    {
        // This takes a Uri, so it is an overload and not Context.deleteFile(String), which works
        // on app-private files. A missing file returns false and sends no scan.
        File fileImage = new File(imagePath.getPath());
        if (fileImage.exists())
        {
            boolean res = fileImage.delete();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(fileImage);
            mediaScanIntent.setData(contentUri);
            // The scan broadcast is sent after the delete so the media store drops its entry. It
            // is sent even when the delete fails.
            sendBroadcast(mediaScanIntent);
            return res;
        }
        else
        {
            return false;
        }
    }

    /**
     * Matches by the fully-qualified class name against the running services the system reports.
     */
    public boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context
                .ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices
                (Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Failures from execute are only logged. The user gets no dialog here.
     */
    public final void runFFmpegCommand(String[] command, String uri)
    {
        try
        {
            ffmpeg.execute(command, new FfmpegCallback(WorkActivity.this, uri));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
        Stops the tutorial animation and releases the timeline view, releases the player,
        stops the handler, clears the selectors, asks for garbage collection and
        unregisters the progress receiver.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            if (timelineView != null)
            {
                // if that tutorial animation is shown then stop
                if (timelineView.isTimelineShown())
                {
                    timelineView.stopAnimations();
                }

                // Animations are stopped before release, while the timeline view is still usable.
                timelineView.release();
                timelineView.removeAllViewsInLayout();
                timelineView = null;

                timelineLayout.removeAllViewsInLayout();
            }

            if (player != null)
            {
                player.release();// release player resources
                player = null;
            }

            if (handler != null)
            {
                handler.removeCallbacks(updateRunnable);// stop handler
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            if (selectors != null)
            {
                selectors.clear();
                selectors = null;
            }

            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();

            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example after cancel. The surrounding catch takes it.
            getApplicationContext().unregisterReceiver(progressReceiver);

        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
        }
    }

    /*
        Pauses video playback when the activity is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // pause video when leaving the screen
        pausePlayback();
    }

    /*
        If there is no player, creates one for the video, moves to the start, mutes it when
        the user had muted the audio and resets the timeline position.
        Without a video the error dialog is shown.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Also covers returning after an encode, when the completion branch set player to null.
        if (player == null)
        {
            // if user open this screen second time and video
            // player is null then rerun VideoPlayer
            if (videoPath != null)
            {
                player = new VideoPlayer(this);
                player.initPlayer(this, playerView, videoPath);
                setPosition(0);

                // set mute if user click on mute button
                if (isMuted)
                {
                    player.setVolume(0f);
                }

                if (timelineView != null)
                {
                    timelineView.setScrollViewPosition(0);
                }
            }
            else
            {
                showErrorDialog();
            }
        }
    }

    /*
         Shows the general error message; OK closes the screen.
         */
    public final void showErrorDialog()
    {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so OK is the only way out, and it always closes the screen.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.error_dialog);

        TextView txt = dialog.findViewById(R.id.txt);
        txt.setText(getResources().getString(R.string.error_msg));

        Button ok = dialog.findViewById(R.id.btn_ok);
        ok.setText(getResources().getString(R.string.ok));

        ok.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });

        Button btnConti = dialog.findViewById(R.id.btn_conti);
        btnConti.setVisibility(View.GONE);

        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }

        dialog.show();
    }

    /*
        Shows a message; when finish is set, OK also closes the screen and cancels the encoding notification.
     */
    public final void showMessageDialog(String message, final boolean finish)
    {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so dismissing with back skips the finish and the notification cancel.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.error_dialog);

        TextView txt = dialog.findViewById(R.id.txt);
        txt.setText(message);

        Button ok = dialog.findViewById(R.id.btn_ok);
        ok.setText(getResources().getString(R.string.ok));

        ok.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (finish)
                {
                    finish();

                    NotificationManager manager = (NotificationManager) getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notificationId);
                }
            }
        });

        Button btnConti = dialog.findViewById(R.id.btn_conti);
        btnConti.setVisibility(View.GONE);

        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }

        dialog.show();
    }
}
