/*
 * Lets a request handler take over navigations that match a request registered beforehand. The
 * BrowserRequestManager records the pending URL and origin. allowNavigation asks it for a request
 * matching the navigation's URL and offers that request to the handler. navigationFinished then
 * tells the manager that the URL's request has completed.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.BrowserRequestManager;
import com.mathworks.html.RequestHandler;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.WebPolicyDelegate;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;

/**
 * Policy delegate that passes navigations matching a pending request to the
 * request handler, blocking those the handler has handled, and marks requests
 * as completed when their navigation finishes.
 */
public class RequestHandlerPolicyDelegate implements WebPolicyDelegate, NavigationListener
{
    private final RequestHandler fRequestHandler;
    /**
     * Each delegate owns its own manager, so pending requests are not shared between delegates.
     */
    private final BrowserRequestManager fRequestManager = new BrowserRequestManager();

    public RequestHandlerPolicyDelegate(RequestHandler requestHandler)
    {
        fRequestHandler = requestHandler;
    }

    public void setPendingRequest(Url url, BrowserRequest.Origin origin)
    {
        fRequestManager.setPendingRequest(url, origin);
    }

    public Url getPendingUrl()
    {
        return fRequestManager.getPendingUrl();
    }

    public BrowserRequest.Origin getPendingOrigin()
    {
        return fRequestManager.getPendingOrigin();
    }

    public boolean allowNavigation(NavigationEvent navigationEvent)
    {
        Url url = getUrlForNavigationEvent(navigationEvent);
        // A null URL, from an event without one, is passed on to the manager unchanged.
        BrowserRequest request = fRequestManager.getRequestForUrl(url);
        // With no matching request the navigation proceeds. Otherwise it is blocked exactly when
        // handleRequest returns true.
        if (request == null) return true;
        else return !fRequestHandler.handleRequest(request);
    }

    public boolean allowMimeType(String mimeType, NavigationEvent navigationEvent)
    {
        return true;
    }

    public void navigationStarted(NavigationEvent navigationEvent)
    {
        //Nothing special to do.
    }

    public void navigationFinished(NavigationFinishedEvent navigationFinishedEvent)
    {
        Url url = getUrlForNavigationEvent(navigationFinishedEvent);
        // Reported for every finished navigation, whether or not a request matched it.
        fRequestManager.requestCompleted(url);
    }

    private static Url getUrlForNavigationEvent(NavigationEvent navigationEvent)
    {
        String sUrl = navigationEvent.getUrl();
        return sUrl == null ? null : Url.parseSilently(sUrl);
    }
}
