/*
 * Checks two background helpers under Robolectric: TokenHandler, whose named posts to the main
 * looper are tracked in its tokens map until they run, and TaskScheduler, where a task sharing a
 * tag with a running one must still wait out its own delay.
 */
package util.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timeline's background work: tasks on the pool, results posted to the main thread. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTest {

    @Test
    public void aNamedPostRunsAndReleasesItsToken() {
        AtomicInteger runs = new AtomicInteger();
        TokenHandler.postDelayedWithToken("thumbs", runs::incrementAndGet, 0);
        TokenHandler.postDelayedWithToken("", runs::incrementAndGet, 0);
        // Before the looper idles, the named post is still pending and holds its token.
        assertTrue(TokenHandler.tokens.containsKey("thumbs"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs.get());
        // Once both posts have run, including the one with an empty name, no token remains.
        assertTrue(TokenHandler.tokens.isEmpty());
    }

    @Test
    public void aDelayedTaskHeldBackByItsTagKeepsItsOwnDelay() throws Exception {
        long start = System.currentTimeMillis();
        long[] ranAt = new long[1];
        CountDownLatch done = new CountDownLatch(1);
        TaskScheduler.schedule(new TaskScheduler.Task("", 0, "strip") {
            @Override
            public void doWork() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // This task shares the tag strip with the 100 ms task above and asks for 600 ms.
        TaskScheduler.schedule(new TaskScheduler.Task("", 600, "strip") {
            @Override
            public void doWork() {
                ranAt[0] = System.currentTimeMillis();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // 590 rather than 600 leaves 10 ms of slack for clock granularity.
        assertTrue(ranAt[0] - start >= 590);
    }
}
