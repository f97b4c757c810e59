// Stand-in for FFmpegKit that runs Debian's ffmpeg binary.
package com.arthenica.ffmpegkit;

// Called on the session thread once ffmpeg has exited.
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
