// Stand-in for FFmpegKit that runs Debian's ffmpeg binary.
package com.arthenica.ffmpegkit;

// Accepted for the call's shape; this stand-in never calls it.
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
