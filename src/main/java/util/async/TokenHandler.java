package util.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts {@link Runnable}s on the main thread, each tagged with a reference-counted {@link Token}
 * shared by all posts of the same name.
 */
public final class TokenHandler {
    /**
     * Runs each callback posted with a token itself so it can release that token afterwards.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            Runnable callback = msg.getCallback();
            if (callback != null && msg.obj instanceof TokenHandler.Token) {
                callback.run();
                releaseToken((TokenHandler.Token) msg.obj);
            } else {
                super.dispatchMessage(msg);
            }
        }
    };

    /**
     * Guarded by synchronizing on the map itself.
     */
    public static final Map<String, Token> tokens = new HashMap<>();

    /**
     * Token of a name, counting the posted {@link Runnable}s that still use it
     */
    public static final class Token {
        public final String name;
        public int refCount;
        public Token(String name) {
            this.name = name;
        }
    }

    public static Token acquireToken(String name) {
        Token token;
        synchronized (tokens) {
            token = tokens.get(name);
            if (token == null) {
                tokens.put(name, token = new Token(name));
            }
            // Counts once per post. The same Token object is shared by all posts of a name while
            // any of them is pending.
            token.refCount++;
        }
        return token;
    }

    public static void releaseToken(Token token) {
        synchronized (tokens) {
            // At zero the entry is removed. If the map held a different token for this name, that
            // token is put back, so only this token's mapping is dropped.
            if (--token.refCount == 0) {
                String name = token.name;
                Token removed = tokens.remove(name);
                if (removed != token) {
                    tokens.put(name, removed);
                }
            }
        }
    }

    /**
     * Post a {@link Runnable} to be executed after a delay, tagged with the {@link Token} of the given name
     *
     * @param token The name whose {@link Token} tags this {@link Runnable}; an empty name posts it without a token
     * @param task The task to execute
     * @param delay Delay to wait for before running the task, in milliseconds
     */
    public static void postDelayedWithToken(String token, Runnable task, long delay) {
        if ("".equals(token)) {
            mainHandler.postDelayed(task, delay);
            return;
        }

        // Uses the uptime clock that postAtTime expects. For example, uptime 10000 with a delay of
        // 500 runs at 10500.
        long uptimeMillis = SystemClock.uptimeMillis() + delay;

        // The token becomes the message's obj, so posts of one name share that object.
        mainHandler.postAtTime(task, acquireToken(token), uptimeMillis);

    }
}
