/*
 * Keeps the embedded browser's native view focused whenever its Swing wrapper gains focus, and
 * passes focus-change subscriptions on to a FocusTracker. install hooks up both the Swing listener
 * and the tracker, while remove detaches only the Swing focus listener and leaves the tracker
 * installed.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class JxBrowserFocusManager
{
    private final JxBrowserSwingComponent fBrowserComponent;
    private final JxBrowserFocusListener fFocusListener;
    private final FocusTracker fFocusTracker;

    JxBrowserFocusManager(JxBrowserSwingComponent browserComponent)
    {
        fBrowserComponent = browserComponent;
        fFocusListener = new JxBrowserFocusListener();
        fFocusTracker = new FocusTracker(fBrowserComponent);
    }

    void install()
    {
        fBrowserComponent.addFocusListener(fFocusListener);
        fFocusTracker.install();
    }

    void remove()
    {
        fBrowserComponent.removeFocusListener(fFocusListener);
    }

    void addFocusChangeListener(HtmlDataListener<Boolean> focusChangeListener)
    {
        fFocusTracker.addFocusChangeListener(focusChangeListener);
    }

    private class JxBrowserFocusListener extends FocusAdapter
    {
        @Override
        public void focusGained(FocusEvent event)
        {
            // Each Swing focusGained on the wrapper becomes a request for native focus on the
            // embedded browser.
            fFocusTracker.requestNativeFocus();
        }
    }
}
