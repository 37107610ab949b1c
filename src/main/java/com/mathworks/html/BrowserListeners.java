/*
 * Holds one aggregate each for page changes, status text, titles and requests. Each aggregate is
 * created once, and its getter returns that same instance so callers register on the shared one.
 * Only the new-browser listener can be replaced.
 */
package com.mathworks.html;

/**
 * Convenience class that encapsulates a set of listeners, requests handlers, etc., for an HTML
 * Browser instance.
 */
public class BrowserListeners {

    private final AggregatePageChangedListener fPageChangedListener = new AggregatePageChangedListener();
    private final AggregateStatusTextListener fStatusListener = new AggregateStatusTextListener();
    private final AggregateTitleListener fTitleListener = new AggregateTitleListener();
    private final AggregateRequestHandler fAggregateRequestHandler = new AggregateRequestHandler();
    /**
     * Starts as a DefaultNewBrowserListener, so the getter returns one even if the setter is never
     * called. The setter stores whatever it is given, null included.
     */
    private NewBrowserListener fNewBrowserListener = new DefaultNewBrowserListener();

    public AggregatePageChangedListener getPageChangedListener() {
        return fPageChangedListener;
    }

    public AggregateStatusTextListener getStatusTextListener() {
        return fStatusListener;
    }

    public AggregateTitleListener getTitleListener() {
        return fTitleListener;
    }

    public AggregateRequestHandler getRequestHandler() {
        return fAggregateRequestHandler;
    }

    public void setNewBrowserListener(final NewBrowserListener l) {
        fNewBrowserListener = l;
    }

    public NewBrowserListener getNewBrowserListener() {
        return fNewBrowserListener;
    }
}
