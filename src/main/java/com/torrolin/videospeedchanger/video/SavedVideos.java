/*
 * Shows the .mp4 files in the app's DCIM folder as a three-column thumbnail grid, newest first.
 * The list is reloaded in each onResume, so files added or removed while away appear when the
 * screen returns. A tap sends the file's path to ShareActivity through VideoItemListener.
 * showVideoOptionsFor offers play, share and delete for one video, and rebuilds the grid after a
 * delete.
 */
package com.torrolin.videospeedchanger.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.picker.VideoThumbnailAdapter;

import com.torrolin.videospeedchanger.ImageUtils;
import com.torrolin.videospeedchanger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * "Your creations": the exported videos of DCIM/Video Speed Changer, newest first. A tap opens a
 * video in ShareActivity, a long press offers play, share and delete for it.
 */
public class SavedVideos extends Activity {
    public RecyclerView videoList;
    public TextView emptyText;
    public VideoThumbnailAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_videos);
        videoList = (RecyclerView) findViewById(R.id.video_list);
        emptyText = (TextView) findViewById(R.id.empty_txt);
        videoList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadVideos();
    }

    public void loadVideos() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ImageUtils.DIR_NAME);
        // listFiles returns null when the folder is missing or unreadable; that leaves the list
        // empty and shows the empty text.
        File[] files = dir.listFiles();
        List<File> videos = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    videos.add(file);
                }
            }
        }
        // b is compared before a, so the order is descending by modification time and the newest
        // file comes first.
        Collections.sort(videos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<Uri> uris = new ArrayList<>();
        for (File video : videos) {
            uris.add(Uri.fromFile(video));
        }
        // A new adapter is built on each load, carrying a fresh tap listener.
        adapter = new VideoThumbnailAdapter(this, uris, false, true);
        adapter.itemClickListener = new VideoItemListener(this);
        videoList.setAdapter(adapter);
        // The empty text shows only when no .mp4 was found.
        emptyText.setVisibility(uris.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static void showVideoOptionsFor(final SavedVideos activity, final Uri uri) {
        // The options are matched by position: 0 is play, 1 is share and 2 is delete. The chosen
        // label also titles the chooser.
        String[] options = {activity.getString(R.string.play), activity.getString(R.string.share), activity.getString(R.string.delete)};
        new AlertDialog.Builder(activity).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Expects a file uri whose path is the video on disk, as loadVideos builds.
                File file = new File(uri.getPath());
                if (which == 2) {
                    file.delete();
                    // After the delete, the media scanner is told about the uri and the grid is
                    // rebuilt from the folder.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    activity.loadVideos();
                    return;
                }
                // Play and share hand other apps a content uri from the app's FileProvider,
                // registered under the package name plus .provider. The flag below grants them
                // read access.
                Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                Intent intent;
                if (which == 0) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, "video/*");
                } else {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, options[which]));
            }
        }).show();
    }

    public static class VideoItemListener implements VideoThumbnailAdapter.ItemClickListener {
        public SavedVideos outer;

        public VideoItemListener(SavedVideos outer) {
            this.outer = outer;
        }

        /**
         * Sends the file path rather than the uri, plus a marker naming this screen as the caller.
         */
        public void onItemClick(int position, Uri uri) {
            Intent intent = new Intent(outer, ShareActivity.class);
            intent.putExtra("uri", uri.getPath());
            intent.putExtra("WhichActivity", "savedVideos");
            outer.startActivity(intent);
        }
    }
}
