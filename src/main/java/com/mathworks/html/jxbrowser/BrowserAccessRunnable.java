package com.mathworks.html.jxbrowser;

/**
 * A Runnable to be invoked on the Browser thread that is to interact with a BrowserHolder. One
 * of the appropriate methods will be called, depending on the Browser in question.
 *
 */
public interface BrowserAccessRunnable {
    /**
     * Exactly one of these methods runs on the browser thread, chosen by the concrete browser
     * type.
     */
    void handleMozillaBrowser(com.teamdev.jxbrowser.mozilla.MozillaBrowser mozillaBrowser);

    void handleMozilla15Browser(com.teamdev.jxbrowser.mozilla15.MozillaBrowser mozilla15Browser);

    void handleIEBrowser(com.teamdev.jxbrowser.ie.IEBrowser ieBrowser);

    void handleSafariBrowser(com.teamdev.jxbrowser.safari.SafariBrowser safariBrowser);
}
