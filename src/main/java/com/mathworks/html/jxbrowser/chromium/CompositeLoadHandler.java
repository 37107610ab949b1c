/*
 * Combines several LoadHandlers into one. For both onLoad and onCertificateError, it asks them in
 * constructor order and stops at the first that returns true; with no handlers, both return false.
 * canNavigateOnBackspace answers through BrowserHistoryNavigator's back check for the given
 * browser.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dispatcher for other load handlers.
 */
public class CompositeLoadHandler implements LoadHandler {

    private final Browser fBrowser;
    private final List<LoadHandler> fComponentLoadHandlers = new ArrayList<LoadHandler>();

    public CompositeLoadHandler(Browser browser, LoadHandler... handlers) {
        fBrowser = browser;
        fComponentLoadHandlers.addAll(Arrays.asList(handlers));
    }

    @Override
    public boolean onLoad(LoadParams params) {
        for (LoadHandler handler : fComponentLoadHandlers) {
            if (handler.onLoad(params)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCertificateError(CertificateErrorParams params) {
        for (LoadHandler handler : fComponentLoadHandlers) {
            if (handler.onCertificateError(params)) {
                return true;
            }
        }
        return false;
    }

    public boolean canNavigateOnBackspace() {
        // Returns false when Chromium can't go back, or when the only earlier entry is
        // about:blank.
        return BrowserHistoryNavigator.canGoBack(fBrowser);
    }
}
