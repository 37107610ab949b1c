/*
 * Intercepts page loads whose load policy asks for a new tab, popup or window. It cancels those
 * loads in this browser by returning true from onLoad, and forwards each one as a NewBrowserEvent
 * to the new-browser listener. All other loads are left to the browser.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;

import java.util.EnumMap;
import java.util.Map;

class NewBrowserLoadHandler implements LoadHandler {
    /**
     * Both foreground and background tab policies map to NEW_TAB, so the listener cannot tell them
     * apart. Any policy missing from this map makes onLoad return false.
     */
    private static final Map<LoadParams.LoadPolicy, NewBrowserEvent.NewBrowserType> NEW_BROWSER_POLICIES = new EnumMap<LoadParams.LoadPolicy, NewBrowserEvent.NewBrowserType>(LoadParams.LoadPolicy.class);

    static {
        NEW_BROWSER_POLICIES.put(LoadParams.LoadPolicy.NewForegroundTab, NewBrowserEvent.NewBrowserType.NEW_TAB);
        NEW_BROWSER_POLICIES.put(LoadParams.LoadPolicy.NewBackgroundTab, NewBrowserEvent.NewBrowserType.NEW_TAB);
        NEW_BROWSER_POLICIES.put(LoadParams.LoadPolicy.NewPopup, NewBrowserEvent.NewBrowserType.POPUP_WINDOW);
        NEW_BROWSER_POLICIES.put(LoadParams.LoadPolicy.NewWindow, NewBrowserEvent.NewBrowserType.NEW_WINDOW);
    }

    private final BrowserListeners fListeners;

    NewBrowserLoadHandler(BrowserListeners listeners) {
        fListeners = listeners;
    }

    public boolean onLoad(LoadParams params) {
        final LoadParams.LoadPolicy policy = params.getPolicy();
        if (NEW_BROWSER_POLICIES.containsKey(policy)) {
            fireNewBrowserEvent(policy, params.getURL());
            // True is returned even when no new-browser listener is registered, so such a load is
            // then dropped without any browser being opened.
            return true;
        } else {
            return false;
        }
    }

    private void fireNewBrowserEvent(LoadParams.LoadPolicy policy, String url) {
        final Url target = Url.parseSilently(url);
        final NewBrowserListener listener = fListeners.getNewBrowserListener();
        if (listener != null) {
            // The policy is known to be a key here, because onLoad only calls this method after
            // containsKey succeeds.
            NewBrowserEvent.NewBrowserType type = NEW_BROWSER_POLICIES.get(policy);
            JxBrowserChromiumPanel.requestNewBrowser(
                    new NewBrowserEvent(target, type, NewBrowserEvent.RequestType.USER_REQUEST, false),
                    listener);
        }
    }

    /**
     * Take the default action if a certificate error occurs.
     */
    public boolean onCertificateError(CertificateErrorParams certificateErrorParams) {
        return false;
    }

    /**
     * Allow navigation using the backspace key.
     */
    public boolean canNavigateOnBackspace() {
        return true;
    }
}
