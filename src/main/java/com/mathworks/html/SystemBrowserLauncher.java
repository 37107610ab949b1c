/*
 * Opens a Url in the system browser through a replaceable SystemBrowserStrategy. Until
 * setDefaultStrategy supplies a non-null strategy, each call builds a new
 * DefaultSystemBrowserStrategy; a null listener is swapped for one that ignores the result, so the
 * strategy never gets null.
 */
package com.mathworks.html;

public abstract class SystemBrowserLauncher {
    /**
     * Read and written only through the two synchronized methods; null means use the default
     * strategy.
     */
    private static SystemBrowserStrategy sStrategy = null;

    public static synchronized void setDefaultStrategy(final SystemBrowserStrategy strategy) {
        sStrategy = strategy;
    }

    private static synchronized SystemBrowserStrategy getStrategy() {
        return sStrategy == null ? new DefaultSystemBrowserStrategy() : sStrategy;
    }

    public static void openSystemBrowser(final Url url) {
        openSystemBrowser(url, null);
    }

    public static void openSystemBrowser(final Url url, HtmlDataListener<Boolean> _listener) {
        if (_listener == null) {
            _listener = new DummySuccessListener();
        }
        getStrategy().openSystemBrowser(url, _listener);
    }

    private static class DummySuccessListener implements HtmlDataListener<Boolean> {
        @Override
        public void dataRetrieved(final Boolean _v) {
        }
    }
}
