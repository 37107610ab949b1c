package com.mathworks.html;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Provides a mechanism to invoke delegates later on the browser thread.
 */
public class BrowserQueue {
    /** Queue that holds all of the pending runnables. */
    private static final RunnableQueue QUEUE = RunnableQueue.SINGLETON;

    /**
     * Single-instance enum so every caller shares one list and at most one worker thread. All list
     * and thread-field access goes through synchronized methods on this instance.
     */
    private enum RunnableQueue {
        SINGLETON;
        private final List<RunnableQueueItem> iRunnables = new LinkedList<RunnableQueueItem>();
        private Thread iCurrentThread;
        /**
         * The worker is started in finally so a new thread is created whenever the queue had gone
         * idle. Because completed() clears the thread field under the same lock once the list
         * empties, an item added after that point always gets a fresh thread.
         */
        private synchronized RunnableQueueItem addRunnable(Runnable runnable) {
            try {
                RunnableQueueItem item = new RunnableQueueItem(runnable);
                iRunnables.add(item);
                return item;
            }
            finally {
                if (iCurrentThread == null) {
                    iCurrentThread = new Thread(new ExecuteRunnable());
                    iCurrentThread.setName("Browser Thread");
                    iCurrentThread.setDaemon(true);
                    iCurrentThread.start();
                }
            }
        }
        /**
         * Called by the worker after each item runs. The head of the list is always the item just
         * executed, since items are only removed here or by clearAllButCurrentItem, which keeps
         * the head.
         */
        private synchronized RunnableQueueItem completed() {
            RunnableQueueItem itemExecuted = iRunnables.remove(0);
            if (iRunnables.isEmpty()) {
                // Clearing the field while still holding the lock lets the next addRunnable start
                // a new worker; the old one exits because this method then returns null.
                iCurrentThread = null;
            }
            // Waiters are released only after the item leaves the list, so a flush or clear that
            // follows will not see it again.
            markItemAsFinished(itemExecuted);
            return getCurrentItem();
        }
        private synchronized RunnableQueueItem getCurrentItem() {
            return iRunnables.isEmpty() ? null : iRunnables.get(0);
        }
        private synchronized RunnableQueueItem getLastItem() {
            return iRunnables.isEmpty() ? null : iRunnables.get(iRunnables.size() - 1);
        }
        private synchronized Thread getCurrentThread() {
            return iCurrentThread;
        }
        /**
         * The running head item stays in the list so completed() can still remove it; dropped
         * items are marked finished, so anyone waiting on one of them is released.
         */
        private synchronized RunnableQueueItem clearAllButCurrentItem() {
            RunnableQueueItem currentItem = getCurrentItem();
            for (RunnableQueueItem item : iRunnables) {
                if (item != currentItem) {
                    markItemAsFinished(item);
                }
            }
            iRunnables.clear();
            if (currentItem != null) {
                iRunnables.add(currentItem);
            }
            return currentItem;
        }
        /**
         * Blocks until the current item finishes, unless called by that item on the worker thread.
         * The interrupt is sent only afterwards, to whatever worker thread is then recorded, which
         * may be null if the queue has drained.
         */
        private void clear() {
            RunnableQueueItem currentItem = clearAllButCurrentItem();
            if (isBrowserThread()) {
                return;
            }
            waitForItem(currentItem);
            Thread currentThread = getCurrentThread();
            if (currentThread != null) {
                currentThread.interrupt();
            }
        }
        /**
         * Waits only for the item that is last at the time of the call; items added later are not
         * waited for. On the worker thread it does not wait, since later items run only after the
         * calling item returns.
         */
        private void flush() {
            RunnableQueueItem lastItem = getLastItem();
            if (lastItem != null && !isBrowserThread()) {
                waitForItem(lastItem);
            }
        }
    }

    private static void markItemAsFinished(RunnableQueueItem item) {
        synchronized (item) {
            item.setFinished(true);
            item.notifyAll();
        }
    }

    /**
     * An interrupt ends the wait early and sets the interrupt flag again, so the item may still be
     * unfinished when this returns.
     */
    private static void waitForItem(final RunnableQueueItem currentItem) {
        if (currentItem != null) {
            try {
                synchronized (currentItem) {
                    while (!currentItem.isFinished()) {
                        currentItem.wait();
                    }
                }
            }
            catch (InterruptedException e) {
                // An interruption ends the wait; the flag is kept for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    private BrowserQueue() { }

    /**
     * Invokes the {@code runnable} in the browser thread in the order it was received.
     * Returns immediately; the {@code runnable} may be executed at a later time.
     * @param runnable The Runnable to be executed.
     */
    public static void invokeLater(Runnable runnable) {
        QUEUE.addRunnable(runnable);
    }

    /**
     * Invokes the {@code callable} in the browser thread in the order it was received.
     * Returns immediately; the {@code callable} may be executed at a later time.
     * When the {@code callable} value is available, the {@code listener} will be notified of the {@link HtmlDataListener#dataRetrieved} event.
     * If the {@code callable} throws an exception, the {@code exceptionListener} will be notified of the {@link HtmlDataListener#dataRetrieved} event.
     * If a {@code null} listener is passed in, nothing will be done for that case.
     * @param callable The Callable to be executed.
     * @param listener The HtmlDataListener which will receive the future value.
     */
    public static <T> void invokeLaterAndNotify(Callable<T> callable, HtmlDataListener<T> listener) {
        invokeLaterAndNotify(callable, listener, null);
    }

    public static <T> void invokeLaterAndNotify(Callable<T> callable, HtmlDataListener<T> listener, HtmlDataListener<Exception> exceptionListener) {
        invokeLater(new CallableWrapper<T>(callable, listener, exceptionListener));
    }

    /**
     * Invokes the {@code runnable} in the browser thread in the order it was received, and waits for it to be finished.
     *  If the caller is already in the browser thread, then the {@code runnable} will be executed immediately.
     * @param runnable The Runnable to be executed.
     */
    public static void invokeAndWait(Runnable runnable) {
        // Running inline avoids a deadlock: waiting on the queue from the worker thread would
        // block the very thread that has to run the item.
        if (isBrowserThread()) {
            runnable.run();
        }
        else {
            waitForItem(QUEUE.addRunnable(runnable));
        }
    }

    /**
     * Invokes the {@code callable} in the browser thread in the order it was received, and waits for it to be finished.
     *  If the caller is already in the browser thread, then the {@code callable} will be executed immediately.
     * @param callable The Callable to be executed.
     * @return The value returned by the callable.
     * @throws Exception The callable threw an exception that should be caught by the caller.
     */
    public static <T> T invokeAndReturn(Callable<T> callable) throws Exception {
        // Both listeners are set on the worker thread and read here only after waitForItem
        // returns; the wait and notify on the item's monitor make those writes visible to this
        // thread.
        CaptureListener<T> valueListener = new CaptureListener<T>();
        CaptureListener<Exception> exceptionListener = new CaptureListener<Exception>();
        invokeAndWait(new CallableWrapper<T>(callable, valueListener, exceptionListener));
        Exception ex = exceptionListener.getValue();
        if (ex != null) {
            throw ex;
        }
        return valueListener.getValue();
    }

    /**
     * Invokes the {@code callable} in the browser thread in the order it was received, and waits for it to be finished.
     * If the caller is already in the browser thread, then the {@code callable} will be executed immediately.
     * @param callable The Callable to be executed.
     * @return {@code null} if the Callable either returned null or threw an exception.
     */
    public static <T> T invokeAndReturnSilently(Callable<T> callable) {
        T retval = null;
        try {
            retval = invokeAndReturn(callable);
        }
        catch (Exception e) {
            // retval will be null and that's what we want.
        }
        return retval;
    }

    /**
     * Whether or not the caller is in the browser thread.
     * @return Whether or not the caller is in the browser thread.
     */
    public static boolean isBrowserThread() {
        // If the queue is idle the current thread is null, equals returns false, and no caller
        // counts as the browser thread.
        return Thread.currentThread().equals(QUEUE.getCurrentThread());
    }

    /**
     * Clears all waiting delegates. The current item in the queue will be finished, but all others will be removed.
     * This method will block until the current item in the queue is finished, unless called from that item.
     */
    public static void clearQueue() {
        QUEUE.clear();
    }

    /**
     * Flushes the queue. This method will wait until the most recently added entry in the queue is finished, if one is currently open.
     * Called from the browser thread, it returns at once.
     */
    public static void flushQueue() {
        QUEUE.flush();
    }

    /**
     * Whether the browser queue is active (i.e., whether or not the thread exists)
     * @return Whether the browser queue is active (i.e., whether or not the thread exists)
     */
    public static synchronized boolean isActive() {
        return QUEUE.getCurrentThread() != null;
    }

    private static class RunnableQueueItem implements Runnable {
        private final Runnable iRealRunnable;
        private boolean iFinished = false;

        private RunnableQueueItem(Runnable realRunnable) {
            iRealRunnable = realRunnable;
        }

        public void run() {
            iRealRunnable.run();
        }

        private synchronized void setFinished(boolean finished) {
            iFinished = finished;
        }

        private synchronized boolean isFinished() {
            return iFinished;
        }
    }

    /**
     * Runs items one at a time, in order, until completed() reports the list is empty.
     */
    private static class ExecuteRunnable implements Runnable {
        public void run() {
            RunnableQueueItem runnable = QUEUE.getCurrentItem();
            while (runnable != null) {
                runnable = executeAndGetNext(runnable);
            }
        }

        private static RunnableQueueItem executeAndGetNext(RunnableQueueItem runnable) {
            try {
                runnable.run();
            }
            catch (Throwable t) {
                // Failures of individual items do not stop the queue.
            }
            return QUEUE.completed();
        }
    }

    private static class CallableWrapper<T> implements Runnable {
        private final Callable<T> iCallable;
        private final HtmlDataListener<T> iValueListener;
        private final HtmlDataListener<Exception> iExceptionListener;

        private CallableWrapper(Callable<T> callable, HtmlDataListener<T> valueListener, HtmlDataListener<Exception> exceptionListener) {
            iCallable = callable;
            iValueListener = valueListener;
            iExceptionListener = exceptionListener;
        }

        /**
         * Only exceptions thrown by call() or by the value listener reach the exception listener;
         * Errors propagate and are then swallowed by the worker.
         */
        public void run() {
            try {
                T value = iCallable.call();
                if (iValueListener != null) {
                    iValueListener.dataRetrieved(value);
                }
            }
            catch (Exception e) {
                if (iExceptionListener != null) {
                    iExceptionListener.dataRetrieved(e);
                }
            }
        }
    }

    private static class CaptureListener<T> implements HtmlDataListener<T> {
        private T iValue;
        public void dataRetrieved(T value) {
            iValue = value;
        }

        private T getValue() {
            return iValue;
        }
    }
}
