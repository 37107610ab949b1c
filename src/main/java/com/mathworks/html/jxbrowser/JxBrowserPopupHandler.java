/*
 * Handles JxBrowser requests to open new windows. evaluateWindow returns a container that records
 * the requested URL and bounds. When the engine inserts a browser, the container asks the
 * product's new-browser listener, on the Swing event thread, to create a popup panel, and a
 * wrapping listener captures the resulting Swing container. Visibility, location and size requests
 * are queued on the event thread too. They are stored, applied directly if the container already
 * exists, or replayed once it is created. For Safari engines, location and size are skipped.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.AbstractHtmlPanelSupport;
import com.mathworks.html.BrowserListeners;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.NewWindowContainer;
import com.teamdev.jxbrowser.NewWindowManager;
import com.teamdev.jxbrowser.NewWindowParams;
import com.teamdev.jxbrowser.VisualWindowContainer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

class JxBrowserPopupHandler implements NewWindowManager
{
    private final BrowserListeners fListeners;

    JxBrowserPopupHandler(final BrowserListeners listeners) {
        fListeners = listeners;
    }

    public NewWindowContainer evaluateWindow(NewWindowParams params) {
        final String url = params.getUrl();
        final Rectangle bounds = params.getBounds();
        // A new container per request. The bounds object from params is kept and applied later as
        // is.
        return new JxBrowserPanelWindowContainer(url, bounds);
    }

    /**
     * Holds the popup's URL and bounds until the Swing container exists. Calls to setVisible,
     * setLocation and setSize made before then are kept and applied once it exists.
     */
    private class JxBrowserPanelWindowContainer extends VisualWindowContainer
    {
        private Container fPopupComponent;
        private final Url iUrl;
        private final Rectangle iBounds;
        private boolean iSafari = false;
        /**
         * Boxed, so null means setVisible was never called and the replay leaves visibility alone
         * instead of forcing false.
         */
        private Boolean iVisible;
        private Point iLocation;
        private Dimension iSize;
    
        private JxBrowserPanelWindowContainer(final String url, final Rectangle bounds) {
            iBounds = bounds;
            iUrl = Url.parseSilently(url);
        }
    
        @Override
        public void insertBrowser(final Browser browser) {
            // With a null browser no popup panel is requested, so the setters below only store
            // their values.
            if(browser == null) {
                return;
            }
            // When this is true, location and size are neither applied by the setters nor
            // replayed.
            iSafari = browser.getType().equals(BrowserType.Safari);
            // The setters queue on the same event thread. A setter queued before this Runnable
            // stores its value and is replayed later, while one queued after applies directly to
            // the created container.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JxBrowserFactory factory = new JxBrowserFactory(browser);
                    NewBrowserEvent event = new NewBrowserEvent(iUrl,
                        NewBrowserEvent.NewBrowserType.POPUP_WINDOW, NewBrowserEvent.RequestType.PAGE_REQUEST, false);
                    final NewBrowserListener rawListener = fListeners.getNewBrowserListener();
                    // The raw listener is wrapped so the created Swing container can be captured
                    // into fPopupComponent.
                    AbstractHtmlPanelSupport.requestNewBrowser(event, new PopupBrowserListener(rawListener), factory);
                }
            });
        }
    
        @Override
        public void setVisible(final boolean flag) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Stored first, so the value survives if the container does not exist yet and
                    // can be replayed.
                    iVisible = flag;
                    if (fPopupComponent != null) {
                        fPopupComponent.setVisible(flag);
                    }
                }
            });
        }
    
        @Override
        public void setLocation(final Point location) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    iLocation = location;
                    if (fPopupComponent != null && !iSafari) {
                        fPopupComponent.setLocation(location);
                    }
                }
            });
        }
    
        @Override
        public void setSize(final Dimension size) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    iSize = size;
                    if (fPopupComponent != null && !iSafari) {
                        fPopupComponent.setSize(size);
                    }
                }
            });
        }

        private class PopupBrowserListener implements NewBrowserListener
        {
            private final NewBrowserListener fRealListener;

            private PopupBrowserListener(final NewBrowserListener listener) {
                fRealListener = listener;
            }

            /**
             * Forwards the new browser request to the wrapped listener.
             * 
             * @param event the object containing all the information about the event
             * @return the wrapped listener's answer to the request
             */
            public boolean newBrowserRequested(final NewBrowserEvent event)
            {
                return fRealListener.newBrowserRequested(event);
            }

            public HtmlContainer afterNewBrowserCreated(final NewBrowserEvent event,
                final HtmlPanel htmlPanel)
            {
                final HtmlContainer container = fRealListener.afterNewBrowserCreated(event, htmlPanel);
                // If the returned container has no Swing container, nothing is replayed and the
                // requested URL is not loaded.
                fPopupComponent = container.getContainer();
                if (fPopupComponent != null) {
                    // Replay order is bounds first, then any stored location and size overriding
                    // parts of them, then visibility. For example, bounds (100,100,400,300) with a
                    // stored size of 800x600 leaves the window at 100,100 with size 800x600.
                    fPopupComponent.setBounds(JxBrowserPanelWindowContainer.this.iBounds);
                    if (iLocation != null && !iSafari) {
                        fPopupComponent.setLocation(iLocation);
                    }
                    if (iSize != null && !iSafari) {
                        fPopupComponent.setSize(iSize);
                    }
                    if (iVisible != null) {
                        fPopupComponent.setVisible(iVisible);
                    }
                    if (event.getRequestedUrl() != null) {
                        htmlPanel.setCurrentLocation(event.getRequestedUrl());
                    }
                }

                return container;
            }
        }
    }
}
