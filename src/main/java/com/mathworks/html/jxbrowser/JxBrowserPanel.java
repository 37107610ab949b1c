/*
 * Wraps an embedded JxBrowser engine as an HtmlPanel. The static factory runs a one-time global
 * setup and builds a DefaultBrowserConfig that holds the Swing component, the streaming text
 * handler and the request policy delegate. It then creates the navigator, a certificate-check
 * handler, a focus repaint listener and a popup window manager, and calls finishSetup last. After
 * that, the panel's methods reach the engine through the BrowserHolder. They either wait for a
 * result with invokeAndReturn or queue work with the invokeLater variants, and many of them first
 * check whether the browser was disposed. Printing is delegated to the print strategy and disposal
 * to the config.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.AbstractHtmlPanelSupport;
import com.mathworks.html.BrowserListeners;
import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserQueue;
import com.mathworks.html.CertificateErrorRules;
import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlComponentIdentifier;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFileWriter;
import com.mathworks.html.HtmlFindInPage;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.HtmlPanelContextMenuHandler;
import com.mathworks.html.HtmlSourceReader;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.TextUrlRequestHandler;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;
import com.teamdev.jxbrowser.ie.IEBrowser;
import com.teamdev.jxbrowser.mozilla.MozillaBrowser;
import com.teamdev.jxbrowser.safari.SafariBrowser;
import com.teamdev.jxbrowser.security.HttpSecurityAction;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;
import com.teamdev.jxbrowser.security.SecurityProblem;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

/**
 * <code>HtmlPanel</code> implementation backed by an embedded JxBrowser instance.
 */
public class JxBrowserPanel extends AbstractHtmlPanelSupport {

    static {
        //Disable JxBrowser logging.
        disableJxBrowserLogging();
    }

    /**
     * Runs from the static initializer, before any panel can be created. The level on both package
     * loggers is set to OFF, and each also gets a NullAppender, which discards whatever reaches
     * it.
     */
    private static void disableJxBrowserLogging() {
        final String[] loggerNames = {"com.jniwrapper", "com.teamdev"};
        for (String loggerName : loggerNames) {
            final Logger log = Logger.getLogger(loggerName);
            log.addAppender(new NullAppender());
            log.setLevel(Level.OFF);
        }
    }

    /**
     * Convenience overload that builds a fresh Browser with BrowserBuilder and hands it to the
     * full factory below.
     */
    static JxBrowserPanel createJxBrowserPanel(BrowserListeners listeners) {
        return createJxBrowserPanel(BrowserBuilder.createBrowser(), listeners);
    }

    /**
     * initOnce runs before any per-browser object is created, and config.finishSetup is the very
     * last step, after the navigator, the text URL handler, the focus listener and the popup
     * manager have all been attached.
     */
    static JxBrowserPanel createJxBrowserPanel(Browser browser, BrowserListeners listeners) {
        //Set up the proxy bridge and the shared browser configuration once.
        initOnce(browser.getType());
        //Centralize critical objects into one place.
        final BrowserConfig config = new DefaultBrowserConfig(browser, listeners);
        //Install the HTTP security handler.
        new MWHttpSecurityHandler().install(browser);

        final BrowserHolder browserHolder = config.getSwingComponent().getBrowser();
        final StreamingTextHandler streamingTextHandler = config.getStreamingTextHandler();
        final RequestHandlerPolicyDelegate requestHandlerPolicyDelegate = config.getRequestHandlerPolicyDelegate();
        // The navigator gets the same streaming text handler and policy delegate that the config
        // holds, so the TextUrlRequestHandler registered below feeds text into the handler this
        // navigator uses.
        final JxBrowserNavigator navigator = new JxBrowserNavigator(browserHolder, streamingTextHandler, requestHandlerPolicyDelegate);

        final PrintStrategy printStrategy = getPrintStrategy();
        final JxBrowserPanel panel = new JxBrowserPanel(config, navigator, printStrategy, listeners);
        // Registered on the shared listeners' request handler, so text URL requests arriving
        // through these listeners are served by this panel's navigator.
        listeners.getRequestHandler().addRequestHandler(new TextUrlRequestHandler(navigator, streamingTextHandler));
        // The listener is attached to the engine's own component, but it revalidates and repaints
        // the wrapping Swing component.
        browser.getComponent().addFocusListener(new JxBrowserFocusAdapter(config.getSwingComponent()));
        config.getNewWindowManager().addBrowserWindowManager(browser, new JxBrowserPopupHandler(listeners));
        config.finishSetup();
        return panel;
    }

    /**
     * Static and only changed inside the synchronized initOnce, so it is shared by every panel in
     * the JVM. Only the engine type of the first panel created is ever passed to the proxy bridge.
     */
    private static boolean sInitialized = false;
    private final BrowserNavigator fNavigator;
    private final BrowserConfig fConfig;
    private final PrintStrategy fPrintStrategy;
    /**
     * Built lazily by getBrowserImplementationActions and stays null until the zoom handler
     * exists.
     */
    private HtmlActionGroups fHtmlActionGroups;

    /**
     * Synchronized on the class, so concurrent first callers wait instead of running the setup
     * twice. The flag is set only after invokeAndWait returns.
     */
    private synchronized static void initOnce(final BrowserType browserType) {
        if (!sInitialized) {
            //Run the one-time setup on the browser queue and wait for it to finish.
            BrowserQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    JxBrowserProxyBridge.init(browserType);
                    DefaultBrowserConfig.initOnce();
                }
            });
            sInitialized = true;
        }
    }
    
    /**
     * Forces the wrapping panel to lay out and repaint each time the engine component gains focus.
     */
    private static class JxBrowserFocusAdapter extends FocusAdapter {
        private final JComponent iPanel;

        private JxBrowserFocusAdapter(JComponent panel) {
            iPanel = panel;
        }

        @Override
        public void focusGained(FocusEvent e) {
            iPanel.revalidate();
            iPanel.repaint();
        }
    }

    /**
     * Combines a DesktopPrintStrategy constructed with true and a SystemBrowserPrintStrategy, in
     * that order. Every print call on the panel goes through this compound object.
     */
    private static PrintStrategy getPrintStrategy() {
        return new CompoundPrintStrategy(new DesktopPrintStrategy(true),
                new SystemBrowserPrintStrategy());
    }

    public JxBrowserPanel(final BrowserConfig config, final BrowserNavigator navigator, final PrintStrategy printer, BrowserListeners listeners) {
        super(listeners);

        fConfig = config;
        fNavigator = navigator;
        fPrintStrategy = printer;
    }
    
    @Override
	public HtmlPanel.BrowserType getBrowserType() {
        return HtmlPanel.BrowserType.JXBROWSER;
    }

    @Override
	public JxBrowserSwingComponent getComponent() {
        return fConfig.getSwingComponent();
    }

    /**
     * The action groups are built lazily and cached once the zoom handler exists; the handler is
     * created in JxBrowserSwingComponent.initialize, and until then an empty set is returned.
     */
    @Override
    public HtmlActionGroups getBrowserImplementationActions() {
        // An early call gets a new, uncached empty group each time. A caller that keeps that
        // object will never see the zoom actions added later.
        if (fHtmlActionGroups == null) {
            final JxBrowserZoomHandler jxBrowserZoomHandler = fConfig.getSwingComponent().getJxBrowserZoomHandler();
            if (jxBrowserZoomHandler == null) {
                return new HtmlActionGroups();
            }
            fHtmlActionGroups = new HtmlActionGroups();
            fHtmlActionGroups.addCustomActionGroup(jxBrowserZoomHandler.getZoomActionGroup());
        }
        return fHtmlActionGroups;
    }

    @Override
    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() {
        // The engine supplies no standard actions here. The returned map is Collections' immutable
        // empty map, so callers cannot add to it.
        return Collections.emptyMap();
    }

    BrowserHolder getBrowser() {
        return fConfig.getSwingComponent().getBrowser();
    }

    @Override
	public BrowserNavigator getNavigator() {
        return fNavigator;
    }

    @Override
    public boolean isInitialized() {
        // Returns true with no check, since the factory completes setup, including finishSetup,
        // before handing the panel out.
        return true;
    }

    @Override
	public String getTitle() {
        return getBrowser().invokeAndReturn(new CommonBrowserCallable<String>() {
            @Override
            public String handleBrowser(final Browser browser) {
                // Checked inside the queued callable, so a browser disposed while the call waits
                // returns null instead of querying the engine.
                return isDisposed() ? null : browser.getTitle();
            }
        }, null);
    }

    @Override
	public void executeScript(final String script, final HtmlDataListener<String> dataConsumer) {
        // The script runs later on the browser queue and the result goes to dataConsumer. Every
        // Throwable is caught, so a failing script reports an empty string, indistinguishable from
        // a script whose result is empty.
        final CommonBrowserCallable<String> callable = new CommonBrowserCallable<String>() {
            @Override
            public String handleBrowser(final Browser browser) {
                String result;
                try {
                    result = browser.executeScript(script);
                } catch (Throwable t) {
                    //Any failure while running the script yields an empty result.
                    result = "";
                }
                return result;
            }
        };
        getBrowser().invokeLaterAndNotify(callable, dataConsumer, null);
    }
    
    @Override
	public void getSelectedText(final HtmlDataListener<String> dataConsumer) {
        // The selection comes from running the config's selection script, so it arrives
        // asynchronously with the same empty-string-on-failure behavior as executeScript.
        executeScript(fConfig.getTextSelectionScript(), dataConsumer);
    }

    @Override
	public String getHtmlText() {
        if (isDisposed()) {
            return null; //Don't try to get the text for a disposed browser.
        }
        // Fetches the source by URL through HtmlSourceReader with charset auto-detection, rather
        // than asking the engine. With no current location, the empty string is passed as the URL.
        return getSourceForUrl(getCurrentLocation());
    }

    /**
     * This method provides us with a way to get the html source for a URL that is not
     * necessarily the current URL of the browser.
     * 
     * @param url the URL of which we want the html
     * @return the html for the given url
     */
    protected static String getSourceForUrl(String url) {
        return HtmlSourceReader.getSource(url, CharsetDetectionStrategy.getAutoDetectStrategy());
    }

    @Override
	public boolean isPrintingSupported() {
        return true;
    }

    @Override
	public void print(final HtmlDataListener<Boolean> successListener) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fPrintStrategy.print(JxBrowserPanel.this, successListener);
            }
        };
        (new Thread(runnable)).start();
    }

    @Override
	public void saveAs(final File file) throws IOException  {
        if (!isDisposed()) {
            // getHtmlText reads the source for the current URL again here. For a disposed browser
            // nothing is written, and no exception signals that.
            new HtmlFileWriter(file, getHtmlText(), getCurrentLocation(), true).saveFile();
        }
    }

    private String getCurrentLocation() {
        Url url = fNavigator.getCurrentLocation();
        // A null location becomes the empty string, which getHtmlText and saveAs then pass on as
        // the URL.
        return (url == null ? "" : url.toString());
    }

    @Override
	public void dispose()
    {
        // The config owns the browser and disposes it. isDisposed afterwards reads the holder's
        // state.
        fConfig.disposeBrowser(false);
    }

    @Override
	public void setContextMenuHandler(final HtmlPanelContextMenuHandler handler) {
        // Safari browsers keep their own context menu and get no handler.
        final BrowserHolder browserHolder = getBrowser();
        // Checked before queuing, so for Safari the call returns without touching the browser
        // queue.
        if (browserHolder.getType() == BrowserHolder.Type.Safari) {
            return;
        }

        browserHolder.invokeLater(new CommonBrowserRunnable() {
            @Override
            public void handleBrowser(Browser browser) {
                // The wrapper receives this panel as well as the product handler, so menu actions
                // can act on the panel.
                browser.setContextMenuHandler(new MWContextMenuHandler(handler, JxBrowserPanel.this));
            }
        });
    }

    @Override
	public HtmlFindInPage getFindInPage() {
        // Chooses a find-in-page implementation by engine kind. The two Mozilla variants wrap the
        // engine object itself, while IE and Safari get this panel and work through it.
        return getBrowser().invokeAndReturn(new BrowserAccessCallable<HtmlFindInPage>() {
            @Override
            public HtmlFindInPage handleMozillaBrowser(MozillaBrowser browser) {
                return new MozillaFindInPage(browser);
            }

            @Override
            public HtmlFindInPage handleMozilla15Browser(com.teamdev.jxbrowser.mozilla15.MozillaBrowser browser) {
                return new Mozilla15FindInPage(browser);
            }

            @Override
            public HtmlFindInPage handleIEBrowser(IEBrowser browser) {
                return new IEFindInPage(JxBrowserPanel.this);
            }

            @Override
            public HtmlFindInPage handleSafariBrowser(SafariBrowser browser) {
                return new SafariFindInPage(JxBrowserPanel.this);
            }
        }, null);
    }

    boolean isDisposed() {
        return getBrowser().isDisposed();
    }

    public StreamingTextHandler getStreamingTextHandler() {
        return fConfig.getStreamingTextHandler();
    }

    @Override
	public HtmlComponentIdentifier getId() {
        // The holder's engine type is an enum constant used as the identifier, so panels with the
        // same engine type report the same id.
        return getBrowser().getType();
    }

    /**
     * One instance per browser, wired by install. navigationStarted records the URL being loaded,
     * navigationFinished clears it, and onSecurityProblem judges the certificate by that URL, so a
     * problem raised outside a navigation is judged with a null URL.
     */
    private static class MWHttpSecurityHandler implements HttpSecurityHandler, NavigationListener {
        private Url iLastUrl;

        private void install(Browser browser) {
            browser.setHttpSecurityHandler(this);
            browser.addNavigationListener(this);
        }

        public void navigationStarted(NavigationEvent navigationEvent) {
            iLastUrl = Url.parseSilently(navigationEvent.getUrl());
        }

        public void navigationFinished(NavigationFinishedEvent navigationFinishedEvent) {
            iLastUrl = null;
        }

        public HttpSecurityAction onSecurityProblem(Set<SecurityProblem> securityProblems) {
            // Only the URL decides. The set of problems is not inspected, so every kind of
            // certificate problem gets the same answer for a given URL.
            return CertificateErrorRules.isUrlAllowed(iLastUrl) ? HttpSecurityAction.CONTINUE : HttpSecurityAction.ABORT;
        }
    }
}
