/*
 * When the browser view gains focus, passes focus on to the first child of the view's component.
 * If that child doesn't exist yet, one retry is queued on the Swing event thread. fPendingRequest
 * marks that retry so that losing focus, or queuing a newer retry, cancels it before it runs.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

/**
 * Listen for focus requests in the browser window and update the focus to the
 * component displaying the web page.
 */
class BrowserFocusListener extends FocusAdapter {

    private final Browser fBrowser;

    /**
     * Identifies the one retry still allowed to run; each retry compares itself with this field
     * before acting.
     */
    private volatile Runnable fPendingRequest;

    BrowserFocusListener(Browser browser) {
        fBrowser = browser;
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
        if (!doFocusRequest()) {
            fPendingRequest = new Runnable() {
                @Override
                public void run() {
                    // A cleared or replaced field means focus was lost or a newer retry was
                    // queued, so this run does nothing.
                    if (fPendingRequest != null && fPendingRequest.equals(this)) {
                        doFocusRequest();
                        fPendingRequest = null;
                    }
                }
            };
            SwingUtilities.invokeLater(fPendingRequest);
        }
    }

    private boolean doFocusRequest() {
        Container view = (Container) fBrowser.getView().getComponent();
        Component[] subComponents = view.getComponents();
        if (subComponents != null && subComponents.length > 0) {
            Component webBrowser = subComponents[0];
            webBrowser.requestFocusInWindow();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        if (fPendingRequest != null) {
            fPendingRequest = null;
        }
    }

}
