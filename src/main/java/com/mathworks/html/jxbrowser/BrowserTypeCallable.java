package com.mathworks.html.jxbrowser;

/**
 * To be used when you want to extract information from a browser without having
 * to cast it to a particular type.
 */
public abstract class BrowserTypeCallable<T> implements BrowserAccessCallable<T> {

    /**
     * The browser argument is dropped; subclasses only learn which type is present.
     */
    @Override
    public final T handleMozillaBrowser(com.teamdev.jxbrowser.mozilla.MozillaBrowser mozillaBrowser) {
        return handleMozillaBrowser();
    }

    @Override
    public final T handleMozilla15Browser(com.teamdev.jxbrowser.mozilla15.MozillaBrowser mozilla15Browser) {
        return handleMozilla15Browser();
    }

    @Override
    public final T handleIEBrowser(com.teamdev.jxbrowser.ie.IEBrowser ieBrowser) {
        return handleIEBrowser();
    }

    @Override
    public final T handleSafariBrowser(com.teamdev.jxbrowser.safari.SafariBrowser safariBrowser) {
        return handleSafariBrowser();
    }

    /**
     * Exactly one of these runs, chosen by the concrete browser type.
     */
    protected abstract T handleMozillaBrowser();

    protected abstract T handleMozilla15Browser();

    protected abstract T handleIEBrowser();

    protected abstract T handleSafariBrowser();
}
