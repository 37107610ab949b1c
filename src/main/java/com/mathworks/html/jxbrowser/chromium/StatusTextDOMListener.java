/*
 * On each DOM event it receives, reports the link under the mouse as the status text. It reports
 * an empty string when the pointer is outside the view, over no node, or over a node without a
 * link. Each event leads to exactly one statusChanged call, so the text clears as soon as the
 * pointer leaves a link.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;

import java.awt.Point;

/**
 * Listen for DOM events and report changes in status text.
 */
class StatusTextDOMListener implements DOMEventListener {

    private final Browser fBrowser;
    private final StatusTextListener fStatusTextListener;

    StatusTextDOMListener(Browser browser, StatusTextListener statusTextListener) {
        fBrowser = browser;
        fStatusTextListener = statusTextListener;
    }

    public void handleEvent(DOMEvent event) {
        Point mousePosition = fBrowser.getView().getComponent().getMousePosition();
        if (mousePosition != null) {
            DOMNodeAtPoint nodeAtPoint = fBrowser.getNodeAtPoint(mousePosition);
            if (nodeAtPoint != null) {
                String linkUrl = nodeAtPoint.getAbsoluteLinkURL();
                if (linkUrl != null) {
                    fStatusTextListener.statusChanged(new StatusTextChangedEvent(linkUrl));
                    return;
                }
            }
        }
        fStatusTextListener.statusChanged(new StatusTextChangedEvent(""));
    }

}
