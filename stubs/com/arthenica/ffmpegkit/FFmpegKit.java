// Stand-in for FFmpegKit that runs Debian's ffmpeg binary.
package com.arthenica.ffmpegkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class FFmpegKit {
    private static final AtomicLong nextId = new AtomicLong(1);
    // Sessions still running, by id, so cancel can find them.
    private static final Map<Long, FFmpegSession> running = new ConcurrentHashMap<>();

    private FFmpegKit() {
    }

    /**
     * Runs ffmpeg with the given arguments on a background thread. Each output line goes to log as
     * it comes; complete gets the session when ffmpeg has exited.
     */
    public static FFmpegSession executeWithArgumentsAsync(String[] args, FFmpegSessionCompleteCallback complete, LogCallback log, StatisticsCallback stats) {
        final FFmpegSession session = new FFmpegSession(nextId.getAndIncrement(), args, complete, log);
        running.put(session.getSessionId(), session);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    session.run();
                } finally {
                    running.remove(session.getSessionId());
                    session.complete();
                }
            }
        }, "ffmpeg-session-" + session.getSessionId());
        // A stuck ffmpeg must not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return session;
    }

    // Stops the ffmpeg process of a running session; unknown or finished ids are ignored.
    public static void cancel(long sessionId) {
        FFmpegSession session = running.get(sessionId);
        if (session != null) {
            session.cancel();
        }
    }
}
