/*
 * Finishes setting up an embedded browser once the handler for its engine is called. Each handler
 * first applies that engine's own configuration and then runs the shared setup. The Mozilla
 * engines get a one-time initialization guarded by a static flag. IE and Safari instead get a
 * per-browser configuration bound to the Swing component. The shared setup routes navigation,
 * status and title events to the listeners held by the BrowserConfig, initializes the Swing
 * component, and only then adds the request-handler policy delegate as a navigation listener.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.AggregatePageChangedListener;
import com.mathworks.html.BrowserListeners;
import com.mathworks.html.EncodingUtils;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;
import com.teamdev.jxbrowser.events.StatusChangedEvent;
import com.teamdev.jxbrowser.events.StatusListener;
import com.teamdev.jxbrowser.events.TitleChangedEvent;
import com.teamdev.jxbrowser.events.TitleListener;
import com.teamdev.jxbrowser.ie.IEBrowser;
import com.teamdev.jxbrowser.mozilla.MozillaBrowser;
import com.teamdev.jxbrowser.safari.SafariBrowser;

/**
 * Applies the engine-specific configuration and the common listeners to a browser once it
 * is available.
 */
class DeferredBrowserSetup implements BrowserAccessRunnable {

    private final BrowserConfig fBrowserSetup;
    /**
     * Static, so every instance shares it; only the two Mozilla handlers read and clear it.
     */
    private static boolean sFirstTime = true;

    DeferredBrowserSetup(BrowserConfig browserSetup) {
        fBrowserSetup = browserSetup;
    }

    /**
     * Ensures that First time is true only for the first invocation.
     */
    private static synchronized boolean isFirstTime() {

        // Returns the old value and then clears it in the finally block, all under the class lock,
        // so only the first caller ever gets true.
        try {
            return sFirstTime;
        } finally {
            sFirstTime = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handleMozillaBrowser(MozillaBrowser browser) {
        // The flag is shared by both Mozilla handlers, so whichever of them runs first in the
        // process does its init, and later calls of either handler skip it.
        if (isFirstTime()) {
            MozillaConfig.initOnce();
        }
        doCommonBrowserSetup(browser);
    }

    /**
     * {@inheritDoc}
     */
    public void handleMozilla15Browser(com.teamdev.jxbrowser.mozilla15.MozillaBrowser browser) {
        if (isFirstTime()) {
            Mozilla15Config.initOnce();
        }
        doCommonBrowserSetup(browser);
    }

    /**
     * {@inheritDoc}
     */
    public void handleIEBrowser(IEBrowser browser) {
        // A new IEConfig is made for each browser and installs that browser's key filter.
        new IEConfig(fBrowserSetup.getSwingComponent()).configureBrowser(browser);

        doCommonBrowserSetup(browser);
    }

    /**
     * {@inheritDoc}
     */
    public void handleSafariBrowser(SafariBrowser browser) {
        new SafariConfig(fBrowserSetup.getSwingComponent()).configureBrowser(browser);

        doCommonBrowserSetup(browser);
    }

    private void doCommonBrowserSetup(Browser browser) {
        // Everything is read from the config up front; the holder, text handler and page listener
        // go to the navigation-finished listener.
        BrowserHolder holder = fBrowserSetup.getSwingComponent().getBrowser();
        StreamingTextHandler streamingTextHandler = fBrowserSetup.getStreamingTextHandler();
        BrowserListeners browserListeners = fBrowserSetup.getBrowserListeners();
        AggregatePageChangedListener pageChangedListener = browserListeners.getPageChangedListener();

        browser.addNavigationListener(new NavigationFinishedListener(holder,
                                                                           streamingTextHandler,
                                                                           pageChangedListener));

        // Status text is URL-decoded when needed before it reaches the client listener.
        browser.addStatusListener(new StatusTextListenerAdapter(browserListeners.getStatusTextListener()));
        TitleListenerAdapter adapter = new TitleListenerAdapter(browserListeners.getTitleListener());
        browser.addTitleListener(adapter);
        // The same adapter also listens to navigation, so it knows which page a title belongs to.
        browser.addNavigationListener(adapter);

        // This runs once the event listeners are attached, and the request-handler policy delegate
        // is registered only after it.
        fBrowserSetup.getSwingComponent().initialize();
        
        browser.addNavigationListener(fBrowserSetup.getRequestHandlerPolicyDelegate());
    }

    private static class StatusTextListenerAdapter implements StatusListener {

        private final StatusTextListener iStatusTextListener;

        private StatusTextListenerAdapter(final StatusTextListener statusTextListener) {
            iStatusTextListener = statusTextListener;
        }

        /** 
         * {@inheritDoc}
         */
        public void statusChanged(StatusChangedEvent event) {
            // A null status text is passed on as a null event value; non-null text is decoded only
            // when EncodingUtils reports that it needs decoding.
            String statusText = event.getStatusText();
            if (statusText != null) {
                if (EncodingUtils.needsDecoding(statusText)) {
                    statusText = EncodingUtils.decodeUrl(statusText);
                }
            }

            iStatusTextListener.statusChanged(new StatusTextChangedEvent(statusText));
        }
    }

    private static class TitleListenerAdapter implements TitleListener, NavigationListener {

        /**
         * The page whose titles are tracked and the last title accepted for it; both are reset
         * when navigation moves to a different base URL.
         */
        private Url                    iPage                = null;
        private String                 iLastTitleForPage    = null;
        private final HtmlDataListener<String> iTitleListener;

        private TitleListenerAdapter(HtmlDataListener<String> titleListener) {
            iTitleListener = titleListener;
        }

        /**
         * {@inheritDoc}
         */
        public void titleChanged(TitleChangedEvent event) {
            String title = event.getTitle();
            if (shouldRejectTitle(title)) {
                return;
            }

            // Remembering the accepted title turns on the URL-suffix check in shouldRejectTitle
            // for the rest of this page.
            iLastTitleForPage = title;
            iTitleListener.dataRetrieved(title);
        }

        /**
         * Rejects null and "about:blank" titles, and, once the page has had a title, titles
         * that match the end of the page's base url.
         */
        private boolean shouldRejectTitle(String title) {
            // Example: with a base URL ending in "/help/index.html", once "User Guide" has been
            // accepted, a later title "index.html" is dropped because the base URL ends with it;
            // before any title is accepted, the same "index.html" would be passed on.
            return title == null
                   || title.equals("about:blank")
                   || (iLastTitleForPage != null
                       && iPage != null
                       && iPage.getBaseUrl().endsWith(title));
        }

        /**
         * {@inheritDoc}
         */
        public void navigationStarted(NavigationEvent event) {
            // A URL that cannot be parsed is ignored, and the current page and title state stay as
            // they are.
            Url url = Url.parseSilently(event.getUrl());
            if (url == null) {
                return;
            }
            // Only a change in the BASE part, as reported by diffTo, counts as a new page; a
            // navigation that differs only in other parts keeps the last title, so the suffix
            // check still applies.
            if (iPage == null || iPage.diffTo(url).contains(Url.UrlPart.BASE)) {
                iPage                = url;
                iLastTitleForPage    = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        public void navigationFinished(NavigationFinishedEvent event) {
        }
    }
}
