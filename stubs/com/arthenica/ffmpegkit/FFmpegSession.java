// Stand-in for FFmpegKit that runs Debian's ffmpeg binary.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One ffmpeg run: its process, the collected log and, once finished, the return code.
 */
public class FFmpegSession {
    // ffmpeg's own exit value when it is stopped by a signal.
    private static final int CANCELLED = 255;

    private final long sessionId;
    private final String[] arguments;
    private final FFmpegSessionCompleteCallback completeCallback;
    private final LogCallback logCallback;
    private final StringBuilder output = new StringBuilder();
    private Process process;
    private boolean cancelled;
    private volatile ReturnCode returnCode;

    FFmpegSession(long sessionId, String[] arguments, FFmpegSessionCompleteCallback completeCallback, LogCallback logCallback) {
        this.sessionId = sessionId;
        this.arguments = arguments.clone();
        this.completeCallback = completeCallback;
        this.logCallback = logCallback;
    }

    public long getSessionId() {
        return sessionId;
    }

    // Null until ffmpeg has exited.
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    // All log lines so far, each ending with a newline.
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    // Runs on the session thread: starts ffmpeg, streams its output, waits for the exit value.
    void run() {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.binary", "ffmpeg"));
        // ffmpeg must not wait for keys on stdin.
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        Process started;
        IOException startError = null;
        synchronized (this) {
            if (cancelled) {
                returnCode = new ReturnCode(CANCELLED);
                return;
            }
            try {
                started = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                started = null;
                startError = e;
            }
            process = started;
        }
        if (started == null) {
            log("Cannot run ffmpeg: " + startError.getMessage());
            returnCode = new ReturnCode(1);
            return;
        }
        int exitValue;
        try {
            started.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine also splits at the lone '\r' that ends ffmpeg's progress lines.
            while ((line = reader.readLine()) != null) {
                log(line);
            }
        } catch (IOException e) {
            // cancel closes the stream under the reader; any other failure is logged.
            if (!isCancelled()) {
                log("Reading ffmpeg output failed: " + e.getMessage());
            }
        }
        try {
            exitValue = started.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            cancel();
            exitValue = CANCELLED;
        }
        synchronized (this) {
            returnCode = new ReturnCode(cancelled ? CANCELLED : exitValue);
        }
    }

    // Runs on the session thread once ffmpeg has finished or failed to start.
    void complete() {
        if (returnCode == null) {
            returnCode = new ReturnCode(1);
        }
        if (completeCallback != null) {
            completeCallback.apply(this);
        }
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }

    private void log(String line) {
        synchronized (output) {
            output.append(line).append('\n');
        }
        if (logCallback != null) {
            try {
                logCallback.apply(new Log(line));
            } catch (RuntimeException e) {
                // A failing log callback must not stop the session from completing.
                e.printStackTrace();
            }
        }
    }
}
