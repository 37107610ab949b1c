package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.Browser;

/**
 * Callable that is to be invoked on the Browser thread.  It will be provided with the
 * Browser instance and can then cast to the specific implementation when necessary.
 * Any value returned may be retrieved via an HtmlDataListener.
 */
public abstract class CommonBrowserCallable<T> implements BrowserAccessCallable<T> {

    /**
     * All four types funnel into handleBrowser, so type-specific code must cast.
     */
    public final T handleMozillaBrowser(com.teamdev.jxbrowser.mozilla.MozillaBrowser mozillaBrowser) {
        return handleBrowser(mozillaBrowser);
    }

    public final T handleMozilla15Browser(com.teamdev.jxbrowser.mozilla15.MozillaBrowser mozilla15Browser) {
        return handleBrowser(mozilla15Browser);
    }

    public final T handleIEBrowser(com.teamdev.jxbrowser.ie.IEBrowser ieBrowser) {
        return handleBrowser(ieBrowser);
    }

    public final T handleSafariBrowser(com.teamdev.jxbrowser.safari.SafariBrowser safariBrowser) {
        return handleBrowser(safariBrowser);
    }

    /**
     * Receives the concrete browser typed only as Browser.
     */
    public abstract T handleBrowser(Browser browser);

}
