package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.Browser;

/**
 * Runnable that is to be invoked on the Browser thread.  Provides instance of the
 * internal browser, which can be cast to the specific type if desired.
 */
public abstract class CommonBrowserRunnable implements BrowserAccessRunnable {

    /**
     * Unlike the callable variant these are not final, so a subclass may handle one type
     * separately.
     */
    public void handleMozillaBrowser(com.teamdev.jxbrowser.mozilla.MozillaBrowser mozillaBrowser) {
        handleBrowser(mozillaBrowser);
    }

    public void handleMozilla15Browser(com.teamdev.jxbrowser.mozilla15.MozillaBrowser mozilla15Browser) {
        handleBrowser(mozilla15Browser);
    }

    public void handleIEBrowser(com.teamdev.jxbrowser.ie.IEBrowser ieBrowser) {
        handleBrowser(ieBrowser);
    }

    public void handleSafariBrowser(com.teamdev.jxbrowser.safari.SafariBrowser safariBrowser) {
        handleBrowser(safariBrowser);
    }

    /**
     * Runs on the browser thread for whichever type the holder contains.
     */
    public abstract void handleBrowser(Browser browser);
}
