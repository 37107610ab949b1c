// Stand-in for JxBrowser's com.teamdev.jxbrowser.BrowserFactory: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.ie.IEBrowser;
import com.teamdev.jxbrowser.safari.SafariBrowser;

public final class BrowserFactory {
    private BrowserFactory() {}

    public static Browser createBrowser(BrowserType type) {
        if (!type.isSupported()) throw new UnsupportedOperationException(type + " is not supported on this platform");
        if (type == BrowserType.Mozilla) return new com.teamdev.jxbrowser.mozilla.MozillaBrowser();
        if (type == BrowserType.Mozilla15) return new com.teamdev.jxbrowser.mozilla15.MozillaBrowser();
        return type == BrowserType.IE ? new IEBrowser() : new SafariBrowser();
    }
}
