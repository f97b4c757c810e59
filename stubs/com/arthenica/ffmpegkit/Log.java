// Stand-in for FFmpegKit that runs Debian's ffmpeg binary.
package com.arthenica.ffmpegkit;

// One line of ffmpeg output, without its line end.
public class Log {
    private final String message;

    public Log(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
