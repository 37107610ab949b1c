package com.mathworks.html;

import com.mathworks.html.jxbrowser.JxBrowserFactory;
import com.mathworks.html.jxbrowser.chromium.JxBrowserChromiumFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <p>
 * A Swing-based HTML rendering component. This component renders HTML text
 * and retrieves data from a given URI.
 * </p>
 */
public final class HtmlPanel implements HtmlComponent {

    /**
     * Marker for clients to indicate which browser engine they have requested.
     */
    public enum BrowserType {
        /** JxBrowser */
        JXBROWSER,
        /** Chromium */
        CHROMIUM
    };

    /**
     * Null until setResourceDirectory is called or getResourceDirectory manages to create its
     * default directory; guarded by the class lock.
     */
    private static File sResourceDir = null;

    private final HtmlPanelSupport fSupport;
    private final JPanel fPanel;
    /**
     * Every manager here is run on each page change once the panel is created; order of addition
     * is the order they run.
     */
    private final List<HtmlActionStateManager> fStateManagers = new LinkedList<HtmlActionStateManager>();
    private final BrowserListeners fBrowserListeners = new BrowserListeners();

    private HtmlActions fActions;
    private String fHomeUrl = null;
    private HtmlContextMenuBuilder fHtmlContextMenuBuilder;
    private boolean fNavigationEnabled = true;
    private Component fMessageBar;

    /**
     * Uses the JxBrowser engine by default.
     */
    public HtmlPanel() {
        this(BrowserType.JXBROWSER);
    }

    public HtmlPanel(BrowserType browserType) {
        this(getImplementorFactory(browserType));
    }

    /**
     * The support must be built before the panel is laid out, since its component is added as the
     * centre of the panel.
     */
    public HtmlPanel(HtmlPanelSupportFactory supportFactory) {
        fSupport = supportFactory.buildSupport(fBrowserListeners);
        fSupport.setContextMenuHandler(new HtmlPanelContextMenuHandler(this));

        fPanel = new JPanel(new BorderLayout());
        fPanel.add(fSupport.getComponent(), BorderLayout.CENTER);
        // Pass focus on to the browser component whenever the panel itself gains focus.
        fPanel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                fSupport.getComponent().requestFocusInWindow();
            }
        });

        // Handlers registered here come before any that clients add later through
        // addRequestHandler.
        addRequestHandler(new FileExtensionHandler("pdf", "doc", "docx", "c", "cpp", "xls", "xlsx"));
        addRequestHandler(new FileContentsRequestHandler(this));

        // Default builder; setHtmlContextMenuBuilder may replace it, or pass null to turn the
        // context menu off.
        fHtmlContextMenuBuilder = new DefaultContextMenuBuilder();

        // Register the action state listener once the browser panel has been created.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                supportFactory.doWhenPanelCreated(new UpdateActionStatesListener());
            }
        });
    }

    /**
     * Adds the basic state manager and refreshes action states on every page change once the
     * browser component exists.
     */
    private class UpdateActionStatesListener implements HtmlPanelSupportFactory.ComponentCreatedListener {
        @Override
        public void panelCreated(Component component) {
            fStateManagers.add(new BasicHtmlActionStateManager(HtmlPanel.this));
            addPageChangedListener(new PageChangedListener() {
                @Override public void pageChanged(PageChangedEvent event) {
                    updateActionStates();
                }
            });
        }
    }

    /**
     * Does nothing until setActions has supplied a non-null value.
     */
    private void updateActionStates() {
        /*
         * Have to check for null since updateActionStates() may have been called before
         * actions have been set on this instance.
         */
        final HtmlActions actions = getActions();
        if (actions != null) {
            for (final HtmlActionStateManager stateManager : fStateManagers) {
                stateManager.updateActionStates(actions);
            }
        }
    }

    /**
     * Any type other than CHROMIUM, including JXBROWSER, falls back to the plain JxBrowser
     * factory.
     */
    static HtmlPanelSupportFactory getImplementorFactory(BrowserType browserType) {
        switch (browserType) {
        case CHROMIUM:
            return new JxBrowserChromiumFactory();
        case JXBROWSER:
        default:
            return new JxBrowserFactory();
        }

    }

    public BrowserType getBrowserType() { return fSupport.getBrowserType(); }

    public JComponent getComponent() {
        return fPanel;
    }

    //Add the message bar as the top component in the panel.  Only one message bar
    //may be displayed at any time.  Adding a new message bar will remove any previous
    //message bar.
    void addMessageBar(final Component bar) {
        // Removing first keeps at most one bar in the NORTH slot of the layout.
        removeMessageBar();
        fMessageBar = bar;
        fPanel.add(fMessageBar, BorderLayout.NORTH);
        fPanel.revalidate();
        fPanel.repaint();
    }

    //Remove the current message bar (does nothing if there isn't a message bar)
    void removeMessageBar() {
        // fMessageBar is not cleared here, so a second call removes the same component again.
        if (fMessageBar != null) {
            fPanel.remove(fMessageBar);
            fPanel.revalidate();
            fPanel.repaint();
        }
    }

    /**
     * Determines if this instance is initialized for use, as reported by the underlying browser implementation.
     */
    public boolean isInitialized() {
        return fSupport.isInitialized();
    }

    /**
     * {@inheritDoc}
     */
    public void setCurrentLocation(String location) {
        try {
            // Strings that fail to parse as a Url are passed to correctUrl and handed to the
            // navigator as corrected text.
            setCurrentLocation(Url.parse(location));
        } catch (MalformedURLException ex) {
            fSupport.getNavigator().setCurrentLocation(HtmlUtils.correctUrl(location));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setCurrentLocation(Url url) {
        fSupport.getNavigator().setCurrentLocation(url);
    }

    /**
     * {@inheritDoc}
     */
    public void setHtmlText(final String text) {
        // A null text is ignored and the current page is left unchanged.
        if(text != null) {
            fSupport.getNavigator().setHtmlText(text);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getCurrentLocation() {
        final Url outUrl = fSupport.getNavigator().getCurrentLocation();
        // An empty string, never null, is returned when no location is loaded.
        return (outUrl == null) ? "" : outUrl.toString();
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle() {
        return fSupport.getTitle();
    }

    /**
     * {@inheritDoc}
     */
    public void executeScript(String script) {
        executeScript(script, null);
    }

    /**
     * {@inheritDoc}
     */
    public void executeScript(String script, HtmlDataListener<String> callback) {
        fSupport.executeScript(script, callback);
    }

    /**
     * {@inheritDoc}
     */
    public boolean canGoBack() {
        // Once navigation is disabled this is always false, whatever the navigator reports.
        return fNavigationEnabled && fSupport.getNavigator().canGoBack();
    }

    /**
     * {@inheritDoc}
     */
    public void goBack() {
        // Back, forward and reload are silently ignored after disableNavigation.
        if(fNavigationEnabled) {
            fSupport.getNavigator().goBack();
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean canGoForward() {
        return fNavigationEnabled && fSupport.getNavigator().canGoForward();
    }

    /**
     * {@inheritDoc}
     */
    public void goForward() {
        if(fNavigationEnabled) {
            fSupport.getNavigator().goForward();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void reload() {
        if(fNavigationEnabled) {
            fSupport.getNavigator().reload();
        }
    }

    /**
     * Sets a URL to be used as the home.
     * @param url the home URL
     */
    public void setHomeUrl(String url) {
        fHomeUrl = url;
    }

    /**
     * @return the URL set as the home, or null if none was set
     */
    public String getHomeUrl() {
        return fHomeUrl;
    }

    /**
     * {@inheritDoc}
     */
    public void getSelectedText(final HtmlDataListener<String> callback) {
        // Correct whitespace before returning value to the caller.
        final HtmlDataListener<String> correctedTextCallback = new HtmlDataListener<String>() {
            @Override
            public void dataRetrieved(final String text) {
                // Whitespace is corrected before the caller sees the text; the caller's callback
                // receives only the corrected string.
                final String correctedText = SelectedTextUtils.correctSelectedTextWhitespace(text);
                callback.dataRetrieved(correctedText);
            }
        };

        fSupport.getSelectedText(correctedTextCallback);
    }

    /**
     * {@inheritDoc}
     */
    public String getHtmlText() {
        return fSupport.getHtmlText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPrintingSupported() {
        return fSupport.isPrintingSupported();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void print(HtmlDataListener<Boolean> callback) {
        fSupport.print(callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveAs(File destination) throws IOException {
        fSupport.saveAs(destination);
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        // Actions are disposed before the browser support they may depend on.
        if(fActions != null) {
            fActions.dispose();
        }
        fSupport.dispose();
    }

    /**
     * {@inheritDoc}
     */
    public void addPageChangedListener(PageChangedListener pageChangedListener) {
        fBrowserListeners.getPageChangedListener().addListener(pageChangedListener);
    }

    /**
     * {@inheritDoc}
     */
    public void removePageChangedListener(PageChangedListener pageChangedListener) {
        fBrowserListeners.getPageChangedListener().removeListener(pageChangedListener);
    }

    /**
     * {@inheritDoc}
     */
    public void addStatusTextListener(StatusTextListener listener) {
        fBrowserListeners.getStatusTextListener().addListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeStatusTextListener(StatusTextListener listener) {
        fBrowserListeners.getStatusTextListener().removeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void addTitleChangedListener(HtmlDataListener<String> listener) {
        fBrowserListeners.getTitleListener().addListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeTitleChangedListener(HtmlDataListener<String> listener) {
        fBrowserListeners.getTitleListener().removeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void disableNavigation() {
        // The flag stays false for the life of this panel; no method sets it back to true.
        fNavigationEnabled = false;
        if(fActions != null) {
            fActions.removeNavigationActions();
        }
    }

    /**
     * Add a request handler
     *
     * @param handler the handler to add
     */
    public void addRequestHandler(RequestHandler handler) {
        fBrowserListeners.getRequestHandler().addRequestHandler(handler);
    }

    /**
     * Set actions for the given panel.
     * If navigation has been disabled, actions related to navigation will be removed.
     * @param actions the actions to use
     */
    public void setActions(HtmlActions actions) {
        // Actions set after navigation was disabled are stripped too, so the order of
        // disableNavigation and setActions does not matter.
        if(!fNavigationEnabled && actions != null) {
            actions.removeNavigationActions();
        }
        fActions = actions;
    }

    /**
     * @return Returns the actions
     */
    public HtmlActions getActions() {
        return fActions;
    }

    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() {
        return fSupport.getBrowserSuppliedStandardActions();
    }

    public HtmlActionGroups getBrowserSuppliedActions() {
        return fSupport.getBrowserSuppliedActions();
    }

    /**
     * Get the current HtmlContextMenuBuilder or null if there is no context menu builder.
     * @return HtmlContextMenuBuilder
     */
    public HtmlContextMenuBuilder getContextMenuBuilder() {
        return fHtmlContextMenuBuilder;
    }

    /**
     * Set the HtmlContextMenuBuilder.  The builder will be called when the user
     * right clicks on the HtmlPanel component.
     * The default context menu builder is DefaultContextMenuBuilder, which is set
     * in the constructor.
     * @param builder an HtmlContextMenuBuilder or null (no context menu will be shown)
     */
    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder builder) {
        fHtmlContextMenuBuilder = builder;
    }

    /**
     * {@inheritDoc}
     */
    public void findInPage(String searchText, Collection<FindOption> flags, HtmlDataListener<Boolean> callback) {
        final HtmlFindInPage fip = fSupport.getFindInPage();
        // Engines without find support return null; the callback is then never called.
        if (fip != null) {
            fip.find(searchText, flags, callback);
        }
    }

    /**
     * Adds a manager that updates the state of the HTML actions whenever the page changes.
     * @param manager  the HtmlActionStateManager to add.
     */
    public void addHtmlActionStateManager(HtmlActionStateManager manager) {
        fStateManagers.add(manager);
    }

    /**
     * Sets the directory in which temporary resource files will be created.
     * @param resourceDir directory to create resource files in
     */
    public static synchronized void setResourceDirectory(File resourceDir) {
        sResourceDir = resourceDir;
    }

    /**
     * Returns the directory in which temporary resource files will be created. If
     * setResourceDirectory has not been called, a directory inside the system temporary
     * directory is used.
     */
    public static synchronized File getResourceDirectory() {
        // If the directory cannot be created the field stays null, so a later call tries again and
        // null may be returned.
        if (sResourceDir == null) {
            File tempDir = new File(System.getProperty("java.io.tmpdir"));
            File resourceDir = new File(tempDir, "mw_htmlpanel");

            // Create the directory if it doesn't already exist.
            if (resourceDir.exists() || resourceDir.mkdirs()) {
                sResourceDir = resourceDir;
            }
        }
        return sResourceDir;
    }

    /**
     * Sets a {@link PopupWindowListener} to be used to create a window containing the newly created browser.
     *
     * @param popupListener A {@link PopupWindowListener} to be called when a new browser window is created.
     *
     * @deprecated {@link PopupWindowListener} has been deprecated; use {@link #setNewBrowserListener(NewBrowserListener)} instead.
     */
    @Deprecated
    public void setPopupWindowListener(final PopupWindowListener popupListener) {
        // Wraps the old listener: every request is accepted and the created popup window is shown
        // at once.
        setNewBrowserListener(new NewBrowserListener() {
            public boolean newBrowserRequested(NewBrowserEvent newBrowserEvent) {return true;}
            public HtmlContainer afterNewBrowserCreated(NewBrowserEvent newBrowserEvent, HtmlPanel newBrowserPanel) {
                final Container window = popupListener.createPopupComponent(newBrowserPanel);
                window.setVisible(true);
                return new DefaultHtmlContainer(window, newBrowserPanel);
            }
        });
    }

    /**
     * Sets a listener to be notified whenever new browser instances are requested.
     *
     * @param listener  a {@link NewBrowserListener} to be called when a new browser window is created.
     */
    public void setNewBrowserListener(final NewBrowserListener listener) {
        fSupport.setNewBrowserListener(listener);
    }

    @Override
    public void addLoadFailureHandlers(LoadFailureHandlerMap handlerMap) {
        fSupport.getNavigator().addLoadFailureHandlers(handlerMap);
    }

    @Override
    public HtmlComponentIdentifier getId() {
        return fSupport.getId();
    }
}
