/*
 * Drives navigation of an embedded browser held by a BrowserHolder. Location changes, HTML text
 * display, back, forward and reload are queued onto the browser's thread with invokeLater, while
 * canGoBack and canGoForward wait for an answer through invokeAndReturn. Before each navigation
 * the request-handler delegate is told the pending URL, or null, together with its origin. A
 * navigation listener caches the current URL after each finished navigation so that other threads
 * can read it without a browser call. File URLs whose file is missing go to a page-not-found
 * load-failure handler instead of the browser.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserQueue;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.EncodingUtils;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlPanelLoadFailureHandlerMap;
import com.mathworks.html.LoadFailure;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.events.NavigationAdapter;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

public class JxBrowserNavigator implements BrowserNavigator
{
    private final BrowserHolder fBrowser;
    private final StreamingTextHandler fTextHandler;
    private final RequestHandlerPolicyDelegate fRequestHandlerDelegate;
    /**
     * Registered with the browser in the constructor and also exposed through
     * getCurrentLocationListener; getCurrentLocation reads its cached URL from off the browser
     * thread.
     */
    private final CurrentLocationListener fCurrentLocation = new CurrentLocationListener();
    /**
     * addLoadFailureHandlers merges caller overrides into this map, and doFileNotFound looks up
     * its PAGE_NOT_FOUND handler.
     */
    private final HtmlPanelLoadFailureHandlerMap fLoadFailureHandlerMap = new HtmlPanelLoadFailureHandlerMap();

    public JxBrowserNavigator(BrowserHolder browser, StreamingTextHandler textHandler, RequestHandlerPolicyDelegate requestHandlerDelegate)
    {
        fBrowser = browser;
        fTextHandler = textHandler;
        fRequestHandlerDelegate = requestHandlerDelegate;
        // Registration goes through the holder's queue like every other browser call in this
        // class.
        fBrowser.invokeLater(new CommonBrowserRunnable()
        {
            @Override
            public void handleBrowser(Browser browser)
            {
                browser.addNavigationListener(fCurrentLocation);
            }
        });
    }

    public NavigationListener getCurrentLocationListener()
    {
        return fCurrentLocation;
    }

    private class CurrentLocationListener extends NavigationAdapter
    {
        private Url fCurrentUrl;

        @Override
        public void navigationFinished(NavigationFinishedEvent e)
        {
            // The location is read in a separately queued task rather than taken from the event,
            // so the cache holds whatever the browser reports when that task runs.
            updateCurrentUrl();
        }

        private void updateCurrentUrl()
        {
            fBrowser.invokeLater(new CommonBrowserRunnable()
            {
                @Override
                public void handleBrowser(Browser browser)
                {
                    setCurrentUrl(getCurrentLocationFromBrowser(browser));
                }
            });
        }

        /**
         * Synchronized because the browser thread writes this value and other threads read it in
         * getCurrentLocation.
         */
        private synchronized void setCurrentUrl(Url currentUrl)
        {
            fCurrentUrl = currentUrl;
        }

        private synchronized Url getCurrentUrl()
        {
            return fCurrentUrl;
        }
    }

    @Override
    public void setHtmlText(String htmlText)
    {
        // Let the text handler prepare before its URL is requested.
        fTextHandler.beforeSetHtmlText();
        // The text handler turns the HTML string into a URL, which is then loaded like any other
        // location but tagged with the SET_HTML_TEXT origin.
        setCurrentLocation(fTextHandler.getHtmlTextUrl(htmlText).toString(), BrowserRequest.Origin.SET_HTML_TEXT);
    }

    @Override
    public void setCurrentLocation(String url)
    {
        setCurrentLocation(url, BrowserRequest.Origin.SET_LOCATION);
    }

    private void setCurrentLocation(final String url, final BrowserRequest.Origin origin)
    {
        try {
            setCurrentLocation(Url.parse(url), origin);
        } catch (MalformedURLException e) {
            // A string that Url cannot parse is still given to the browser as is, with a null
            // pending URL so the delegate has only the origin. This path calls stop for every
            // engine, unlike SetLocationRunnable.
            fRequestHandlerDelegate.setPendingRequest(null, origin);
            fBrowser.invokeLater(new CommonBrowserRunnable()
            {
                @Override
                public void handleBrowser(Browser browser)
                {
                    browser.stop();
                    browser.navigate(url);
                }
            });
        }
    }

    @Override
    public void setCurrentLocation(Url url)
    {
        setCurrentLocation(url, BrowserRequest.Origin.SET_LOCATION);
    }

    private void setCurrentLocation(Url url, BrowserRequest.Origin origin)
    {
        // Web and custom-protocol URLs always pass. A file URL passes when the file exists or the
        // text handler claims it as a streaming-text file. A failing file URL goes to the
        // PAGE_NOT_FOUND handler and is never sent to the browser.
        if (!new FileExistsTransformer().transformUrl(url)) {
            doFileNotFound(url);
            return;
        }
        fBrowser.invokeLater(new SetLocationRunnable(url, origin));
    }

    private class SetLocationRunnable extends CommonBrowserRunnable
    {
        private final Url iUrl;
        private final BrowserRequest.Origin iOrigin;

        private SetLocationRunnable(Url iUrl, BrowserRequest.Origin iOrigin)
        {
            this.iUrl = iUrl;
            this.iOrigin = iOrigin;
        }

        @Override
        public void handleBrowser(Browser browser)
        {
            // Recorded on the browser thread just before navigate, so the pending request is in
            // place when the browser starts on this navigation.
            fRequestHandlerDelegate.setPendingRequest(iUrl, iOrigin);

            // Stop any loading before navigating, except in Mozilla.
            if (fBrowser.getType() != BrowserHolder.Type.Mozilla)
                browser.stop();
            browser.navigate(getUrlForNavigation());
        }

        private String getUrlForNavigation()
        {
            // For IE, file URLs are rebuilt by IEUrlCorrector; every other engine and URL kind
            // uses the URL's own string.
            if (fBrowser.getType() == BrowserHolder.Type.IE)
                return new IEUrlCorrector().transformUrl(iUrl);
            else
                return iUrl.toString();
        }
    }

    private class FileExistsTransformer extends UrlTransformer<Boolean>
    {
        @Override
        protected Boolean transformWebUrl(WebUrl url)
        {
            return true;
        }

        @Override
        protected Boolean transformFileUrl(FileUrl url)
        {
            File file = url.getFile();
            return fileExists(file) || fTextHandler.isStreamingTextFile(file);
        }

        @Override
        protected Boolean transformCustomProtocolUrl(CustomProtocolUrl url)
        {
            return true;
        }
    }

    /**
     * Subclasses may override this file-system check, which FileExistsTransformer calls for every
     * file URL.
     */
    protected boolean fileExists(File file)
    {
        return file.exists();
    }

    private static class IEUrlCorrector extends UrlTransformer<String>
    {
        @Override
        protected String transformWebUrl(WebUrl url)
        {
            return url.toString();
        }

        @Override
        protected String transformFileUrl(FileUrl url)
        {
            // Only the base URL is decoded. The query string and target are appended as returned,
            // each only when non-null and non-empty, so a base with no query and no target yields
            // just the decoded base.
            StringBuilder sb = new StringBuilder(EncodingUtils.decodeUrl(url.getBaseUrl()));
            String queryString = url.getQueryString();
            if (queryString != null && !queryString.isEmpty())
                sb.append('?').append(queryString);
            String target = url.getTarget();
            if (target != null && !target.isEmpty())
                sb.append('#').append(target);
            return sb.toString();
        }

        @Override
        protected String transformCustomProtocolUrl(CustomProtocolUrl url)
        {
            return url.toString();
        }
    }

    @Override
    public Url getCurrentLocation()
    {
        // On the browser thread the location is read directly and written back to the cache. Other
        // threads get the cached value, which is null until the first navigation finishes and can
        // lag behind a navigation still in progress.
        if (BrowserQueue.isBrowserThread()) {
            Url result = fBrowser.invokeAndReturn(new CommonBrowserCallable<Url>()
            {
                @Override
                public Url handleBrowser(Browser browser)
                {
                    return getCurrentLocationFromBrowser(browser);
                }
            }, null);
            fCurrentLocation.setCurrentUrl(result);
            return result;
        } else {
            return fCurrentLocation.getCurrentUrl();
        }
    }

    private static Url getCurrentLocationFromBrowser(Browser browser)
    {
        String url = browser.getCurrentLocation();
        if (browser.getType().equals(BrowserType.IE)) {
            // For the IE engine the reported string is converted from the platform default charset
            // to UTF-8 before parsing.
            url = EncodingUtils.changeUrlEncoding(url, Charset.defaultCharset().displayName(), "UTF-8");
        }
        return Url.parseSilently(url);
    }

    @Override
    public boolean canGoBack()
    {
        return fBrowser.invokeAndReturn(new CommonBrowserCallable<Boolean>()
        {
            @Override
            public Boolean handleBrowser(Browser browser)
            {
                return browser.canGoBack();
            }
        }, false);
    }

    @Override
    public void goBack()
    {
        fBrowser.invokeLater(new CommonBrowserRunnable()
        {
            @Override
            public void handleBrowser(Browser browser)
            {
                // Back, forward and reload record a null URL with their origin, because the
                // browser itself picks the destination.
                fRequestHandlerDelegate.setPendingRequest(null, BrowserRequest.Origin.GO_BACK);
                browser.goBack();
            }
        });
    }

    @Override
    public boolean canGoForward()
    {
        return fBrowser.invokeAndReturn(new CommonBrowserCallable<Boolean>()
        {
            @Override
            public Boolean handleBrowser(Browser browser)
            {
                return browser.canGoForward();
            }
        }, false);
    }

    @Override
    public void goForward()
    {
        fBrowser.invokeLater(new CommonBrowserRunnable()
        {
            @Override
            public void handleBrowser(Browser browser)
            {
                fRequestHandlerDelegate.setPendingRequest(null, BrowserRequest.Origin.GO_FORWARD);
                browser.goForward();
            }
        });
    }

    @Override
    public void reload()
    {
        fBrowser.invokeLater(new CommonBrowserRunnable()
        {
            @Override
            public void handleBrowser(Browser browser)
            {
                fRequestHandlerDelegate.setPendingRequest(null, BrowserRequest.Origin.REFRESH);
                browser.refresh();
            }
        });
    }

    /**
     * Add custom LoadFailureHandler's for JxBrowserPanel
     */
    @Override
    public void addLoadFailureHandlers(LoadFailureHandlerMap loadFailureHandlers)
    {
        fLoadFailureHandlerMap.addOverrides(loadFailureHandlers);
    }

    protected void doFileNotFound(Url url)
    {
        // Uses the PAGE_NOT_FOUND handler from the merged map, passing this navigator and the URL
        // whose file was missing.
        fLoadFailureHandlerMap.getHandler(LoadFailure.PAGE_NOT_FOUND).handleLoadFailure(LoadFailure.PAGE_NOT_FOUND, this, url);
    }
}
