// Stand-in for FFmpegKit that runs Debian's ffmpeg binary.
package com.arthenica.ffmpegkit;

// No caller reads statistics, so this holds nothing.
public class Statistics {
}
