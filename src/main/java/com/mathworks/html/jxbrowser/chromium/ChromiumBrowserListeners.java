/*
 * Connects a BrowserView's Browser to the panel-level BrowserListeners. The constructor builds the
 * shared parts: a form handler, a request adapter combining the panel's request handler with that
 * form handler, an HTML-text loader, a title and page-change adapter, and a load-failure handler
 * map. The owner then calls addBrowserListeners, addSwingListeners and addNavigationListeners to
 * attach them. The NavigationHelper methods act on these same instances, so preparing text URLs,
 * pending requests and failure overrides affect the listeners already attached.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.HtmlPanelLoadFailureHandlerMap;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.TextUrlRequestHandler;
import com.mathworks.html.Url;
import com.mathworks.html.ZoomMouseListener;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

/**
 * Handles listener and handler logic for the Chromium implementation.
 */
public class ChromiumBrowserListeners implements NavigationHelper {

    private final BrowserView fBrowserView;
    private final BrowserListeners fBrowserListeners;
    private final CustomProtocolFormHandler fFormHandler;
    private final RequestHandlerAdapter fRequestHandlerAdapter;
    private final LoadHtmlHandler fLoadHtmlHandler;
    private final TitleAndPageChangeAdapter fTitleAndPageChangeAdapter;
    private final HtmlPanelLoadFailureHandlerMap fHandlerMap;

    ChromiumBrowserListeners(BrowserView browserView,
                             BrowserListeners browserListeners) {
        fBrowserView = browserView;
        fBrowserListeners = browserListeners;

        fFormHandler = new CustomProtocolFormHandler();
        // The adapter receives both the panel's request handler and the form handler, so form
        // submissions and ordinary requests reach the panel through one object.
        fRequestHandlerAdapter = new RequestHandlerAdapter(fBrowserListeners.getRequestHandler(),
                fFormHandler);
        fLoadHtmlHandler = new LoadHtmlHandler(browserView.getBrowser());
        fTitleAndPageChangeAdapter = new TitleAndPageChangeAdapter(
                fBrowserListeners,
                fLoadHtmlHandler);
        fHandlerMap = new HtmlPanelLoadFailureHandlerMap();
    }

    /**
     * Add various listeners to the browser.
     */
    void addBrowserListeners() {
        Browser browser = fBrowserView.getBrowser();
        BrowserContext browserContext = browser.getContext();
        browser.addRenderListener(new CrashRecoveryListener());
        browser.addStatusListener(new StatusListenerAdapter(fBrowserListeners.getStatusTextListener()));
        browser.addLoadListener(fTitleAndPageChangeAdapter);
        browser.addTitleListener(fTitleAndPageChangeAdapter);
        fBrowserListeners.getRequestHandler().addRequestHandler(new MailToHandler());
        // The zoom listener goes on the context's zoom service rather than on the browser itself.
        browserContext.getZoomService().addZoomListener(new ZoomManager(browserContext));
    }

    void addSwingListeners(HtmlActionGroups actionGroups) {
        // Mouse-wheel zooming runs through the "ZoomActions" group, so the given action groups
        // must provide it.
        fBrowserView.addMouseWheelListener(new ZoomMouseListener(actionGroups.getCustomActionGroup(
                "ZoomActions")));
    }

    /**
     * Add listeners that handle navigation.
     *
     * @param browserNavigator the navigator.
     */
    void addNavigationListeners(JxBrowserChromiumNavigator browserNavigator) {
        Browser browser = fBrowserView.getBrowser();
        browser.addLoadListener(fFormHandler);
        browser.setPopupHandler(new JxBrowserChromiumPopupHandler(fBrowserListeners));

        NewBrowserLoadHandler newBrowserLoadHandler = new NewBrowserLoadHandler(fBrowserListeners);

        CertificateHandler certHandlerForHtmlPanel = new CertificateHandler(fBrowserView);
        // CompositeLoadHandler asks these handlers in order and stops at the first that returns
        // true: the certificate rules first, then new-browser handling, then the request adapter.
        browser.setLoadHandler(new CompositeLoadHandler(browser, certHandlerForHtmlPanel, newBrowserLoadHandler, fRequestHandlerAdapter));

        // The request adapter is registered both as the load handler's last stage and as a load
        // listener.
        browser.addLoadListener(fRequestHandlerAdapter);
        browser.addLoadListener(new LoadFailureListener(browserNavigator, fHandlerMap));
        // The file directory is set before the handler is registered, so HTML text is written
        // under the HtmlPanel resource directory.
        fLoadHtmlHandler.setFileDir(HtmlPanel.getResourceDirectory());
        fBrowserListeners.getRequestHandler().addRequestHandler(fLoadHtmlHandler);
        // The text-URL handler shares the same LoadHtmlHandler and therefore the same file
        // directory.
        fBrowserListeners.getRequestHandler().addRequestHandler(
                createTextUrlRequestHandler(browserNavigator));
    }

    private TextUrlRequestHandler createTextUrlRequestHandler(BrowserNavigator navigator) {
        return new TextUrlRequestHandler(navigator, fLoadHtmlHandler);
    }

    TitleAndPageChangeAdapter getTitleAndPageChangeAdapter() {
        return fTitleAndPageChangeAdapter;
    }

    BrowserListeners getBrowserListeners() {
        return fBrowserListeners;
    }

    @Override
    public Url prepareHtmlTextUrl(String htmlText) {
        // The loader is prepared before the URL is made; the caller then navigates to the returned
        // URL.
        fLoadHtmlHandler.beforeSetHtmlText();
        return fLoadHtmlHandler.getHtmlTextUrl(htmlText);
    }

    @Override
    public void setPendingRequest(Url url, BrowserRequest.Origin origin) {
        fRequestHandlerAdapter.setPendingRequest(url, origin);
    }

    @Override
    public void addLoadFailureHandlers(LoadFailureHandlerMap overrides) {
        fHandlerMap.addOverrides(overrides);
    }
}
