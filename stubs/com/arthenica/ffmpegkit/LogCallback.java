// Stand-in for FFmpegKit that runs Debian's ffmpeg binary.
package com.arthenica.ffmpegkit;

// Called on the session thread for each line ffmpeg prints.
public interface LogCallback {
    void apply(Log log);
}
