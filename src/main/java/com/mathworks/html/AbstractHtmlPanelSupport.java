/*
 * Base HTML panel support that holds one BrowserListeners bundle, passes new-browser listener
 * changes into it, and gets its browser-supplied actions from each subclass's
 * getBrowserImplementationActions. The static requestNewBrowser lets a listener approve a new
 * browser and then builds it on the Swing event thread.
 */
package com.mathworks.html;

import javax.swing.SwingUtilities;

/**
 * Abstract {@link HtmlPanelSupport} implementation that forwards supported methods to corresponding
 * listener objects.
 */
public abstract class AbstractHtmlPanelSupport implements HtmlPanelSupport {

    /**
     * Shared bundle: setNewBrowserListener changes the listener inside it, so every holder of this
     * bundle sees the change.
     */
    private final BrowserListeners fBrowserListeners;

    protected AbstractHtmlPanelSupport(final BrowserListeners browserListeners) {
        fBrowserListeners = browserListeners;
    }

    @Override
    public final HtmlActionGroups getBrowserSuppliedActions() {
        return getBrowserImplementationActions();
    }

    @Override
    public void setNewBrowserListener(final NewBrowserListener l) {
        fBrowserListeners.setNewBrowserListener(l);
    }

    public BrowserListeners getBrowserListeners() {
        return fBrowserListeners;
    }

    /**
     * Subclasses should return a set of actions specific to the browser implementation.
     * 
     * @return browser-specific actions.
     */
    protected abstract HtmlActionGroups getBrowserImplementationActions();

    public static void requestNewBrowser(final NewBrowserEvent event,
                                         final NewBrowserListener listener,
                                         final HtmlPanelSupportFactory supportFactory) {
        // If the listener returns false, the request is dropped and no panel is built.
        if (listener.newBrowserRequested(event)) {
            // Panel creation and navigation run later on the Swing event thread, after this method
            // has returned.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    HtmlPanel panel = new HtmlPanel(supportFactory);
                    HtmlContainer container = listener.afterNewBrowserCreated(event, panel);
                    Url url = event.getRequestedUrl();
                    // A request with no URL still gets a panel and container, but no page is
                    // loaded.
                    if (url != null) {
                        container.setCurrentLocation(url, event.isSelectBrowser());
                    }
                }
            });
        }
    }
}
