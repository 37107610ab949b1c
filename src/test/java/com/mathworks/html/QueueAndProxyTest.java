/*
 * Tests the browser work queue and the proxy settings, both held in static state shared across
 * tests. The queue tests post work from the test thread and wait with flushQueue. Their timeouts
 * make a deadlock fail instead of hanging. Proxy listeners are added here and never removed, so
 * later configureProxy calls in the same JVM still reach them.
 */
package com.mathworks.html;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;

/** BrowserQueue (J48) and proxy settings (J34). */
public class QueueAndProxyTest {

    @Test(timeout = 10000)
    public void browserQueueRunsItemsSerially() throws Exception {
        // The test thread itself is not the browser thread.
        assertFalse(BrowserQueue.isBrowserThread());
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        // An item that throws must not stop the items after it.
        BrowserQueue.invokeLater(() -> { throw new IllegalStateException("boom"); });
        BrowserQueue.invokeLater(() -> log.add(Thread.currentThread().getName() + " " + BrowserQueue.isBrowserThread()));
        // invokeAndWait from inside a queued item is expected to run inline rather than deadlock,
        // which is why inline is logged before after.
        BrowserQueue.invokeLater(() -> BrowserQueue.invokeAndWait(() -> log.add("inline")));
        BrowserQueue.invokeLater(() -> log.add("after"));
        // The value goes to the success callback. With an error callback the IOException reaches
        // it; without one it is dropped. So only 42 and x arrive.
        BrowserQueue.invokeLaterAndNotify(() -> 42, results::add);
        BrowserQueue.invokeLaterAndNotify(() -> { throw new IOException("x"); }, value -> results.add("value"), results::add);
        BrowserQueue.invokeLaterAndNotify(() -> { throw new IOException("y"); }, value -> results.add("value"));
        // Blocks until every earlier item has run.
        BrowserQueue.flushQueue();
        // The worker thread is named Browser Thread and reports itself as the browser thread.
        assertEquals(Arrays.asList("Browser Thread true", "inline", "after"), log);
        assertEquals(42, results.poll());
        assertEquals("x", ((IOException) results.poll()).getMessage());
        assertTrue(results.isEmpty());
        // Once the flush has drained everything, the queue reports inactive.
        assertFalse(BrowserQueue.isActive());

        final boolean[] ran = new boolean[1];
        BrowserQueue.invokeAndWait(() -> ran[0] = true);
        assertTrue(ran[0]);
        // invokeAndReturn rethrows the task's checked exception to the caller, while the Silently
        // variant returns null instead.
        assertEquals("v", BrowserQueue.invokeAndReturn(() -> "v"));
        try {
            BrowserQueue.invokeAndReturn(() -> { throw new IOException("z"); });
            fail();
        } catch (IOException expected) {
            assertEquals("z", expected.getMessage());
        }
        assertNull(BrowserQueue.invokeAndReturnSilently(() -> { throw new IOException(); }));

        final CountDownLatch started = new CountDownLatch(1);
        // The first item sleeps 200 ms so the second is still pending when clearQueue runs.
        // Awaiting started makes sure the first item has begun.
        BrowserQueue.invokeLater(() -> {
            started.countDown();
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
        });
        BrowserQueue.invokeLater(() -> log.add("cleared"));
        started.await();
        BrowserQueue.clearQueue();
        BrowserQueue.flushQueue();
        // Cleared items never run, even after a flush.
        assertFalse(log.contains("cleared"));
    }

    @Test(timeout = 10000)
    public void clearAndFlushFromAQueuedItemReleaseEveryone() throws Exception {
        final CountDownLatch go = new CountDownLatch(1);
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        // This item flushes and then clears from inside the browser thread while an outside
        // invokeAndWait is queued behind it; neither call may deadlock.
        BrowserQueue.invokeLater(() -> {
            try {
                go.await();
            } catch (InterruptedException ignored) {
            }
            BrowserQueue.flushQueue();
            BrowserQueue.clearQueue();
            log.add("first");
        });
        // waiter blocks in invokeAndWait behind the first item.
        Thread waiter = new Thread(() -> BrowserQueue.invokeAndWait(() -> log.add("dropped")));
        waiter.start();
        // Polls until the waiter is parked, so its task is queued before the first item clears it.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        go.countDown();
        // The test thread flushes as well, so both the inner and the outer flush must return.
        BrowserQueue.flushQueue();
        waiter.join();
        // The waiter's task was cleared and never ran, yet its invokeAndWait still returned.
        assertEquals(Arrays.asList("first"), log);
    }

    @Test
    public void proxySettingsNotifyListenersOnAnotherThread() throws Exception {
        final BlockingQueue<Object[]> changes = new LinkedBlockingQueue<Object[]>();
        // Records each new settings object, or none when cleared, together with the thread that
        // delivered it.
        ProxySettings.addProxyListener(s -> changes.add(new Object[] {s == null ? "none" : s, Thread.currentThread()}));

        // A blank user name gives no credentials even though a password is set.
        ProxySettings.configureProxy("proxy.example", 8080, "  ", "pw");
        ProxySettings blank = ProxySettings.getCurrentSettings();
        assertEquals("proxy.example", blank.getHost());
        assertEquals(8080, blank.getPort());
        assertNull(blank.getCredentials());
        Object[] change = changes.poll(5, TimeUnit.SECONDS);
        // The listener receives the same instance that getCurrentSettings returns, on a thread
        // other than the caller's.
        assertSame(blank, change[0]);
        assertNotSame(Thread.currentThread(), change[1]);

        ProxySettings.configureProxy("p2", 3128, "user", "secret");
        ProxySettings withUser = ProxySettings.getCurrentSettings();
        assertEquals("user", withUser.getCredentials().getUsername());
        assertEquals("secret", withUser.getCredentials().getPassword());
        assertSame(withUser, changes.poll(5, TimeUnit.SECONDS)[0]);
        // A later configureProxy leaves earlier settings objects unchanged.
        assertEquals("proxy.example", blank.getHost());

        // A null user also gives no credentials.
        ProxySettings.configureProxy("p3", 1, null, "x");
        assertNull(ProxySettings.getCurrentSettings().getCredentials());
        assertNotNull(changes.poll(5, TimeUnit.SECONDS));

        ProxySettings.clearProxySettings();
        assertNull(ProxySettings.getCurrentSettings());
        assertEquals("none", changes.poll(5, TimeUnit.SECONDS)[0]);

        final BlockingQueue<String> hosts = new LinkedBlockingQueue<String>();
        // This listener stalls for 300000000 ns (0.3 s) on host slow. The hosts still arrive as
        // slow, then none, so notifications keep call order even when a listener is slow.
        ProxySettings.addProxyListener(s -> {
            if (s != null && s.getHost().equals("slow")) {
                LockSupport.parkNanos(300000000L);
            }
            hosts.add(s == null ? "none" : s.getHost());
        });
        ProxySettings.configureProxy("slow", 1, null, null);
        ProxySettings.clearProxySettings();
        assertEquals("slow", hosts.poll(5, TimeUnit.SECONDS));
        assertEquals("none", hosts.poll(5, TimeUnit.SECONDS));
    }
}
