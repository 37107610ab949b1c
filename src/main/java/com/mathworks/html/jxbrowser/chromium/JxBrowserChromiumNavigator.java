/*
 * Carries out navigation requests against one browser. Each request first records a pending
 * request with its origin in the NavigationHelper, then acts on the browser. Every browser access
 * holds the browser's monitor and first checks ActiveBrowserRegistry, so calls on an inactive
 * browser do nothing, or return null or false. History moves go through a BrowserHistoryNavigator,
 * and URL loads are posted to the Swing thread.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;

import javax.swing.SwingUtilities;

/**
 * Navigation methods which either use JxBrowser's Java API directly or provide extensions which aren't otherwise available.
 */
public class JxBrowserChromiumNavigator implements BrowserNavigator {
    private final Browser fBrowser;
    private final NavigationHelper fNavigationHelper;
    /**
     * Wraps the same browser and handles back, forward and the cleanup of history entries.
     */
    private final BrowserHistoryNavigator fHistoryNavigator;

    public JxBrowserChromiumNavigator(Browser browser, NavigationHelper navigationHelper) {
        fBrowser = browser;
        fNavigationHelper = navigationHelper;
        fHistoryNavigator = new BrowserHistoryNavigator(browser);
    }

    @Override
    public void setHtmlText(String htmlText) {
        // The helper turns the HTML text into a URL, which is then loaded like any other location.
        Url urlToLoad = fNavigationHelper.prepareHtmlTextUrl(htmlText);
        setCurrentLocation(urlToLoad);
    }

    @Override
    public void setCurrentLocation(String urlToLoad) {
        Url url = Url.parseSilently(urlToLoad);
        // The pending request gets whatever parseSilently returns, while the raw string is what
        // gets loaded.
        fNavigationHelper.setPendingRequest(url, BrowserRequest.Origin.SET_LOCATION);
        doSetCurrentLocation(urlToLoad);
    }

    @Override
    public void setCurrentLocation(Url urlToLoad) {
        fNavigationHelper.setPendingRequest(urlToLoad, BrowserRequest.Origin.SET_LOCATION);
        doSetCurrentLocation(urlToLoad.toString());
    }

    @Override
    public Url getCurrentLocation() {
        Url result;
        synchronized (fBrowser) {
            // Returns null for an inactive browser.
            result = ActiveBrowserRegistry.isActive(fBrowser) ? Url.parseSilently(fBrowser.getURL()) : null;
        }
        return result;
    }

    @Override
    public boolean canGoBack() {
        boolean result;
        synchronized (fBrowser) {
            result = ActiveBrowserRegistry.isActive(fBrowser) && fHistoryNavigator.canGoBack();
        }
        return result;
    }

    @Override
    public void goBack() {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                // History moves and reloads record a pending request with no URL, because the
                // target is not known in advance.
                fNavigationHelper.setPendingRequest(null, BrowserRequest.Origin.GO_BACK);
                fHistoryNavigator.goBack();
            }
        }
    }

    @Override
    public boolean canGoForward() {
        boolean result;
        synchronized (fBrowser) {
            result = ActiveBrowserRegistry.isActive(fBrowser) && fHistoryNavigator.canGoForward();
        }
        return result;
    }

    @Override
    public void goForward() {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                fNavigationHelper.setPendingRequest(null, BrowserRequest.Origin.GO_FORWARD);
                fHistoryNavigator.goForward();
            }
        }
    }

    @Override
    public void reload() {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                fNavigationHelper.setPendingRequest(null, BrowserRequest.Origin.REFRESH);
                fBrowser.reloadIgnoringCache();
            }
        }
    }

    @Override
    public void addLoadFailureHandlers(LoadFailureHandlerMap handlers) {
        fNavigationHelper.addLoadFailureHandlers(handlers);
    }

    private void doSetCurrentLocation(final String urlToLoad) {
        // Load the URL asynchronously on the Swing event thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                synchronized (fBrowser) {
                    // Checked again when the runnable executes, because the browser may have
                    // become inactive after the request was queued.
                    if (ActiveBrowserRegistry.isActive(fBrowser)) {
                        fBrowser.loadURL(urlToLoad);
                    }
                }
            }
        });
    }

    /**
     * Registers a one-shot listener that drops invalid history items after the next main-frame
     * document load. The listener then removes itself, so each call cleans up after exactly one
     * load.
     */
    public void correctHistoryAfterPageLoad() {
        fBrowser.addLoadListener(new LoadAdapter() {
            @Override
            public void onDocumentLoadedInMainFrame(LoadEvent event) {
                fHistoryNavigator.removeInvalidHistoryItems();
                fBrowser.removeLoadListener(this);
            }
        });
    }
}
