/*
 * Wraps one JxBrowser instance and routes every browser access through a dispatcher chosen once,
 * from the browser's type, so callers supply one handler per engine and get the call for the
 * matching engine. Work is run either on the caller's thread (invokeNow) or on the shared
 * BrowserQueue (invokeLater, invokeAndWait, invokeAndReturn, invokeLaterAndNotify), where queued
 * work is wrapped in adapters. A synchronized disposed flag is the one piece of shared state. Each
 * dispatch checks it at the moment the work runs, not when it is queued. Disposal sets the flag
 * first and then tears the browser down, either on the queue or on a daemon thread started from
 * it.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserQueue;
import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.ie.IEBrowser;
import com.teamdev.jxbrowser.mozilla.MozillaBrowser;
import com.teamdev.jxbrowser.safari.SafariBrowser;

import java.awt.Component;
import java.util.concurrent.Callable;

/**
 * <p>A class which allows other JxBrowser classes to interact with the browser through
 * the browser queue, dispatching each call to the handler for the browser's type.
 * Calls made after the browser has been disposed are skipped.</p>
 */
public class QueuingBrowserHolder implements BrowserHolder
{
    /**
     * Engine type that picked the dispatcher; it never changes after construction.
     */
    private final Type fType;
    private final Dispatcher<? extends Browser> fDispatcher;
    private final Browser fBrowser;
    /**
     * Written and read only through the synchronized markDisposed and isDisposed, so a queue
     * thread and a caller thread see the same value.
     */
    private boolean fDisposed = false;

    /**
     * @param browser The browser instance that we wish to control through the browser queue.
     */
    public QueuingBrowserHolder(Browser browser)
    {
        // The dispatcher is built from the mapped type, so an engine with no case in
        // createDispatcher fails here with IllegalArgumentException.
        fType = Type.fromBrowserType(browser.getType());
        fDispatcher = createDispatcher(fType, browser);
        fBrowser = browser;
    }

    /**
     * Protected constructor which can be accessed via the subclasses.
     */
    protected QueuingBrowserHolder(Type type, Browser browser, Dispatcher<Browser> dispatcher)
    {
        // Skips createDispatcher, so the type, browser and dispatcher passed in are used as given,
        // with no check that they match.
        fType = type;
        fBrowser = browser;
        fDispatcher = dispatcher;
    }

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        return fType;
    }

    /**
     * {@inheritDoc}
     *
     * The component is returned directly, without going through the browser queue.
     */
    public Component getComponent()
    {
        return fBrowser.getComponent();
    }

    public void disposeBrowser(final Runnable runnable, boolean waitForDispose)
    {
        // Set before any teardown is queued, so work already waiting on the queue finds the flag
        // set when it runs and is skipped by the dispatcher.
        markDisposed();

        final DisposeRunnable disposeRunnable = new DisposeRunnable(runnable);
        // Blocks the caller until the queue has run the teardown and the post-dispose runnable.
        if (waitForDispose) BrowserQueue.invokeAndWait(disposeRunnable);
        else
        {
            // Dispose on a separate daemon thread started from the browser queue.
            BrowserQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Runs the stop, wait and dispose steps on their own thread instead of the
                    // browser queue; as a daemon, this thread does not keep the JVM running.
                    final Thread thread = new Thread(disposeRunnable, "JxBrowser disposer");
                    thread.setDaemon(true);
                    thread.start();
                }
            });
        }
    }

    /**
     * Tears down the browser at most once, judged by the browser's own disposed state rather than
     * the holder flag, which disposeBrowser has already set.
     */
    private class DisposeRunnable implements Runnable
    {
        private final Runnable iPostDisposeRunnable;

        private DisposeRunnable(Runnable postDisposeRunnable)
        {
            iPostDisposeRunnable = postDisposeRunnable;
        }

        public void run()
        {
            try
            {
                if (!fBrowser.isDisposed())
                {
                    // Stops any load and waits for the browser to be ready before disposing it.
                    fBrowser.stop();
                    fBrowser.waitReady();
                    fBrowser.dispose();
                }
            }
            // Any failure while disposing the browser is ignored.
            catch (Throwable e) { /* Ignore. */ }
            finally
            {
                // In finally, so the caller's runnable runs even when teardown throws or is
                // skipped.
                iPostDisposeRunnable.run();
            }
        }
    }

    private synchronized void markDisposed()
    {
        fDisposed = true;
    }

    public synchronized boolean isDisposed()
    {
        return fDisposed;
    }

    /**
     * Casts the browser to the concrete class for its type. For example, Type.IE yields an
     * IEDispatcher around the browser cast to IEBrowser.
     */
    private Dispatcher<? extends Browser> createDispatcher(Type type, Browser browser)
    {
        switch (type)
        {
            case Mozilla:
                return new MozillaDispatcher((MozillaBrowser)browser);
            case Mozilla15:
                return new Mozilla15Dispatcher((com.teamdev.jxbrowser.mozilla15.MozillaBrowser)browser);
            case IE:
                return new IEDispatcher((IEBrowser)browser);
            case Safari:
                return new SafariDispatcher((SafariBrowser) browser);
            default:
                throw new IllegalArgumentException("Browser type " + browser.getType() + " is not supported.");
        }
    }

    /**
     * Holds the browser already cast to its engine class. The disposed check lives here, so every
     * path into a handler goes through it.
     */
    private abstract class Dispatcher<T extends Browser>
    {
        private final T iBrowser;

        private Dispatcher(T browser)
        {
            iBrowser = browser;
        }

        protected final T getBrowser()
        {
            return iBrowser;
        }

        final void invoke(BrowserAccessRunnable runnable)
        {
            // When disposed, the runnable is dropped without notice.
            if (!isDisposed()) doInvoke(runnable);
        }

        final <V> V invoke(BrowserAccessCallable<V> callable, V defaultReturnValue)
        {
            // When disposed, the callable is never called and the caller's fallback value comes
            // back.
            if (!isDisposed()) return doInvoke(callable);
            else return defaultReturnValue;
        }

        abstract void doInvoke(BrowserAccessRunnable runnable);
        abstract <V> V doInvoke(BrowserAccessCallable<V> callable);
    }

    /**
     * This runs the provided runnable immediately on the calling thread (not on the browser queue),
     * unless the browser has already been disposed.
     *
     * @param runnable The runnable that is to be run.
     */
    public final void invokeNow(BrowserTypeRunnable runnable)
    {
         // Runs on the calling thread, so the browser is used from whatever thread calls this.
         fDispatcher.invoke(runnable);
    }

    public final <T> T invokeNow(BrowserTypeCallable<T> callable)
    {
        // Returns null when the browser is disposed, since null is passed as the fallback.
        return fDispatcher.invoke(callable, null);
    }

    public final void invokeLater(BrowserAccessRunnable runnable)
    {
        // The disposed check happens when the queue reaches the adapter, not at this call.
        BrowserQueue.invokeLater(new BrowserRunnableAdapter(runnable));
    }

    public final <V> void invokeLaterAndNotify(BrowserAccessCallable<V> callable, HtmlDataListener<V> dataListener, V defaultReturnValue)
    {
        // If the browser is disposed by the time this runs, the listener receives
        // defaultReturnValue.
        BrowserQueue.invokeLaterAndNotify(new BrowserCallableAdapter<V>(callable, defaultReturnValue), dataListener);
    }

    public final void invokeAndWait(BrowserAccessRunnable runnable)
    {
        BrowserQueue.invokeAndWait(new BrowserRunnableAdapter(runnable));
    }

    public final <V> V invokeAndReturn(BrowserAccessCallable<V> callable, V defaultReturnValue)
    {
        try
        {
            // Any exception out of the queue call, including one thrown by the callable, is turned
            // into defaultReturnValue.
            return BrowserQueue.invokeAndReturn(new BrowserCallableAdapter<V>(callable, defaultReturnValue));
        } catch (Exception e)
        {
            return defaultReturnValue;
        }
    }

    /**
     * Lets a BrowserAccessCallable run as a plain Callable on the queue, keeping the value to
     * return if the browser has been disposed.
     */
    private class BrowserCallableAdapter<V> implements Callable<V>
    {
        private final BrowserAccessCallable<V> iCallable;
        private final V iIfDisposed;

        private BrowserCallableAdapter(BrowserAccessCallable<V> callable, V ifDisposed)
        {
            iCallable = callable;
            iIfDisposed = ifDisposed;
        }

        public V call() throws Exception
        {
            return fDispatcher.invoke(iCallable, iIfDisposed);
        }
    }

    private class BrowserRunnableAdapter implements Runnable
    {
        private BrowserAccessRunnable iRunnable;

        private BrowserRunnableAdapter(BrowserAccessRunnable runnable)
        {
            iRunnable = runnable;
        }

        public void run()
        {
            fDispatcher.invoke(iRunnable);
        }
    }

    /**
     * Each engine dispatcher calls the handler method for its own engine and passes the typed
     * browser; the Mozilla15, IE and Safari dispatchers below follow the same pattern.
     */
    private class MozillaDispatcher extends Dispatcher<MozillaBrowser>
    {

        private MozillaDispatcher(MozillaBrowser browser)
        {
            super(browser);
        }

        void doInvoke(BrowserAccessRunnable browserAccessRunnable)
        {
            browserAccessRunnable.handleMozillaBrowser(getBrowser());
        }

        <V> V doInvoke(BrowserAccessCallable<V> browserAccessCallable)
        {
            return browserAccessCallable.handleMozillaBrowser(getBrowser());
        }
    }

    private class Mozilla15Dispatcher extends Dispatcher<com.teamdev.jxbrowser.mozilla15.MozillaBrowser>
    {

        private Mozilla15Dispatcher(com.teamdev.jxbrowser.mozilla15.MozillaBrowser browser)
        {
            super(browser);
        }

        void doInvoke(BrowserAccessRunnable browserAccessRunnable)
        {
            browserAccessRunnable.handleMozilla15Browser(getBrowser());
        }

        <V> V doInvoke(BrowserAccessCallable<V> browserAccessCallable)
        {
            return browserAccessCallable.handleMozilla15Browser(getBrowser());
        }
    }

    private class IEDispatcher extends Dispatcher<IEBrowser>
    {

        private IEDispatcher(IEBrowser browser)
        {
            super(browser);
        }

        void doInvoke(BrowserAccessRunnable browserAccessRunnable)
        {
            browserAccessRunnable.handleIEBrowser(getBrowser());
        }

        <V> V doInvoke(BrowserAccessCallable<V> browserAccessCallable)
        {
            return browserAccessCallable.handleIEBrowser(getBrowser());
        }
    }

    private class SafariDispatcher extends Dispatcher<SafariBrowser>
    {

        private SafariDispatcher(SafariBrowser browser)
        {
            super(browser);
        }

        void doInvoke(BrowserAccessRunnable browserAccessRunnable)
        {
            browserAccessRunnable.handleSafariBrowser(getBrowser());
        }

        <V> V doInvoke(BrowserAccessCallable<V> browserAccessCallable)
        {
            return browserAccessCallable.handleSafariBrowser(getBrowser());
        }
    }
}
