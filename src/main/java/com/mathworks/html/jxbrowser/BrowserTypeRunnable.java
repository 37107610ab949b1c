package com.mathworks.html.jxbrowser;

/**
 * To be used when no information will need to be extracted from a browser
 * and used in a type-safe manner.
 */
public abstract class BrowserTypeRunnable implements BrowserAccessRunnable {

    /**
     * The browser reference is ignored; the matching no-argument method runs instead.
     */
    @Override
    public void handleMozillaBrowser(com.teamdev.jxbrowser.mozilla.MozillaBrowser mozillaBrowser) {
        handleMozillaBrowser();
    }

    @Override
    public void handleMozilla15Browser(com.teamdev.jxbrowser.mozilla15.MozillaBrowser mozilla15Browser) {
        handleMozilla15Browser();
    }

    @Override
    public void handleIEBrowser(com.teamdev.jxbrowser.ie.IEBrowser ieBrowser) {
        handleIEBrowser();
    }

    @Override
    public void handleSafariBrowser(com.teamdev.jxbrowser.safari.SafariBrowser safariBrowser) {
        handleSafariBrowser();
    }

    /**
     * Subclasses implement one action per browser type, without access to the instance.
     */
    protected abstract void handleMozillaBrowser();

    protected abstract void handleMozilla15Browser();

    protected abstract void handleIEBrowser();

    protected abstract void handleSafariBrowser();

}
