package com.mathworks.html.jxbrowser;

/**
 * A Callable to be invoked on the Browser thread that is to interact with a BrowserHolder. One
 * of the appropriate methods will be called, depending on the Browser in question.
 *
 * @param <T> Object to be returned
 */
public interface BrowserAccessCallable<T> {
    /**
     * Each handle method is called with the concrete browser of one type; the caller receives its
     * result.
     */
    T handleMozillaBrowser(com.teamdev.jxbrowser.mozilla.MozillaBrowser mozillaBrowser);

    T handleMozilla15Browser(com.teamdev.jxbrowser.mozilla15.MozillaBrowser mozilla15Browser);

    T handleIEBrowser(com.teamdev.jxbrowser.ie.IEBrowser ieBrowser);

    T handleSafariBrowser(com.teamdev.jxbrowser.safari.SafariBrowser safariBrowser);
}
