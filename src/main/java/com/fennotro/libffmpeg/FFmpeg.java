package com.fennotro.libffmpeg;

import callbacks.EmptyStatisticsCallback;
import callbacks.SessionCallback;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;

import logging.LogCallback;

import exceptions.CommandRunningException;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FFmpeg {
    public static FFmpeg instance;
    public FFmpegSession session;
    public final AtomicBoolean running = new AtomicBoolean(false);

    public FFmpeg(Context context) {
        int debuggable = context.getApplicationContext().getApplicationContext().getApplicationInfo().flags & 2;
    }

    /**
     * Starts one command asynchronously and returns at once. A call while running is set throws
     * CommandRunningException, and an empty array throws IllegalArgumentException. Both, and any
     * other throwable, leave unchanged through sneakyThrow; any but the first clears running.
     */
    public final void execute(String[] command, ExecuteBinaryResponseHandler executeBinaryResponseHandler) {
        try {
            if (this.running.get()) {
                throw new CommandRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
            } else if (command.length != 0) {
                // Set before onStart and before the session begins, so a second execute made
                // during startup is refused.
                this.running.set(true);
                if (executeBinaryResponseHandler != null) {
                    executeBinaryResponseHandler.onStart();
                }
                StringBuilder stringBuilder = new StringBuilder("command array:");
                for (String arg : command) {
                    stringBuilder.append(" ");
                    stringBuilder.append(arg);
                }
                Log.e("ffmpeg>>>>>>", stringBuilder.toString());
                this.session = FFmpegKit.executeWithArgumentsAsync(command, new SessionCallback(16, this, executeBinaryResponseHandler), new LogCallback(executeBinaryResponseHandler), new EmptyStatisticsCallback(7));
            } else {
                throw new IllegalArgumentException("shell command cannot be empty");
            }
        } catch (Throwable throwable) {
            // A command that failed to start is not left running; only the refusal keeps the flag.
            if (!(throwable instanceof CommandRunningException)) {
                this.running.set(false);
            }
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Does nothing unless a session exists and running is set. Running is cleared right after
     * cancellation is requested.
     */
    public final void cancel() {
        if (this.session != null && this.running.get()) {
            FFmpegKit.cancel(this.session.getSessionId());
            this.running.set(false);
        }
    }

    // Rethrows any throwable without requiring a throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
