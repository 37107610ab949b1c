/*
 * Lets Chromium popups open in containers supplied by the host. handlePopup records the popup URL
 * and returns this object as the popup container; insertBrowser then receives the new browser and
 * its requested bounds. insertBrowser registers the browser, wraps it in a view and factory, and
 * raises a POPUP_WINDOW page-request event through the shared panel-support request path. The
 * listener is wrapped so that, once the host has built its container, the container is sized and
 * made visible. Each insertBrowser uses the URL from the most recent handlePopup.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.AbstractHtmlPanelSupport;
import com.mathworks.html.BrowserListeners;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.PopupParams;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.Container;
import java.awt.Rectangle;

class JxBrowserChromiumPopupHandler implements PopupHandler, PopupContainer {
    private final BrowserListeners fBrowserListeners;
    /**
     * Set by handlePopup and read by the next insertBrowser.
     */
    private Url fUrl;

    JxBrowserChromiumPopupHandler(final BrowserListeners aBrowserListeners) {
        fBrowserListeners = aBrowserListeners;
    }

    @Override
    public PopupContainer handlePopup(PopupParams params) {
        fUrl = Url.parseSilently(params.getURL());
        return this;
    }

    public void insertBrowser(final Browser aBrowser, final Rectangle aBounds) {
        // With no new-browser listener, the popup browser is neither registered nor wrapped, and
        // nothing is shown.
        if (fBrowserListeners.getNewBrowserListener() != null) {
            ActiveBrowserRegistry.registerBrowser(aBrowser);
            final JxBrowserChromiumFactory factory = new JxBrowserChromiumFactory(new BrowserView(aBrowser));
            final NewBrowserEvent event = new NewBrowserEvent(fUrl, NewBrowserEvent.NewBrowserType.POPUP_WINDOW,
                    NewBrowserEvent.RequestType.PAGE_REQUEST, false);
            final NewBrowserListener originalListener = fBrowserListeners.getNewBrowserListener();
            final NewBrowserListener popupContainerListener = new PopupContainerListener(originalListener, aBounds);
            AbstractHtmlPanelSupport.requestNewBrowser(event, popupContainerListener, factory);
        }
    }

    /**
     * Passes the request decision through unchanged. After creation it applies the stored bounds
     * to the host's container and shows it.
     */
    private static class PopupContainerListener implements NewBrowserListener {
        private final NewBrowserListener iOriginalListener;
        private final Rectangle iBounds;

        private PopupContainerListener(final NewBrowserListener aOriginalListener, final Rectangle aBounds) {
            iOriginalListener = aOriginalListener;
            // Bounds judged to be a default are replaced by a 650 by 400 window at 50,50.
            iBounds = isDefaultPopupBounds(aBounds) ? new Rectangle(50, 50, 650, 400) : aBounds;
        }

        public boolean newBrowserRequested(NewBrowserEvent aEvent) {
            return iOriginalListener.newBrowserRequested(aEvent);
        }

        public HtmlContainer afterNewBrowserCreated(NewBrowserEvent aEvent, HtmlPanel aBrowser) {
            final HtmlContainer htmlContainer = iOriginalListener.afterNewBrowserCreated(aEvent, aBrowser);
            final Container container = htmlContainer.getContainer();
            // When getContainer returns null, the HtmlContainer is still returned but is neither
            // sized nor shown.
            if (container != null) {
                container.setBounds(iBounds);
                container.setVisible(true);
            }

            return htmlContainer;
        }
    }

    /**
     * Treats these as default: null, any zero width or height, and x 0 with a 100 by 100 size. For
     * example, (0, 30, 100, 100) counts as default, while (10, 0, 100, 100) and (0, 0, 120, 100)
     * keep their own bounds.
     */
    private static boolean isDefaultPopupBounds(Rectangle rectangle) {
        if (rectangle == null) {
            return true;
        }
        if (rectangle.width == 0 || rectangle.height == 0) {
            return true;
        }
        if (rectangle.x == 0 && rectangle.width == 100 && rectangle.height == 100) {
            return true;
        }
        return false;
    }
}
