/*
 * Builds the JxBrowser-backed HtmlPanelSupport around one BrowserView. buildSupport wires the
 * parts in order: browser listeners, a navigator that uses those listeners as its
 * NavigationHelper, then a panel whose actions get Swing listeners. It stores the panel for
 * doWhenPanelCreated.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.HtmlPanelSupport;
import com.mathworks.html.HtmlPanelSupportFactory;
import com.mathworks.html.jxbrowser.chromium.logging.JxBrowserChromiumLogger;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.io.File;

/**
 * Factory to create a JxBrowser-based {@link HtmlPanelSupport}.
 *
 */
public class JxBrowserChromiumFactory implements HtmlPanelSupportFactory {
    private final BrowserView fBrowserView;
    /**
     * The panel from the latest buildSupport call. It stays null until buildSupport runs, so
     * doWhenPanelCreated must come after it.
     */
    private JxBrowserChromiumPanel fPanel;

    static {
        // Runs once, when the class is initialized, before any factory is constructed.
        JxBrowserChromiumLogger.init();
    }

    /**
     * Create a standard JxBrowser_4 Swing browser.
     */
    public JxBrowserChromiumFactory() {
        fBrowserView = BrowserViewBuilder.createBrowser(false);
    }

    JxBrowserChromiumFactory(BrowserView browserView) {
        fBrowserView = browserView;
    }

    @Override
    public synchronized HtmlPanelSupport buildSupport(BrowserListeners browserListeners) {
        ChromiumBrowserListeners listeners = new ChromiumBrowserListeners(fBrowserView, browserListeners);
        listeners.addBrowserListeners();

        // The navigator needs the listeners object as its NavigationHelper, and
        // addNavigationListeners needs the navigator, so these steps cannot be reordered.
        JxBrowserChromiumNavigator navigator = new JxBrowserChromiumNavigator(fBrowserView.getBrowser(), listeners);
        listeners.addNavigationListeners(navigator);

        fPanel = new JxBrowserChromiumPanel(fBrowserView, navigator, listeners);
        // Swing listeners can only be attached once the panel exists to supply its implementation
        // actions.
        listeners.addSwingListeners(fPanel.getBrowserImplementationActions());

        return fPanel;
    }

    @Override
    public synchronized void doWhenPanelCreated(ComponentCreatedListener listener) {
        // Both methods synchronize on the factory, so this call sees the fPanel assigned by a
        // finished buildSupport.
        listener.panelCreated(fPanel.getComponent());
    }

    /**
     * Set the location of the Chromium executable directory.
     * @param chromiumDirectory the Chromium directory
     */
    public static void setChromiumDirectory(File chromiumDirectory) {
        BrowserPreferences.setChromiumDir(chromiumDirectory.getAbsolutePath());
    }
}
