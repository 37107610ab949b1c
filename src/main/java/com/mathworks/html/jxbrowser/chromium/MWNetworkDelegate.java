/*
 * Wraps a NetworkDelegate and forwards every network callback to it unchanged, except proxy
 * authentication requests, which go to ProxyHandler instead. A null delegate is replaced with a
 * DefaultNetworkDelegate, so the wrapped delegate is never null, and getDefaultDelegate returns
 * whichever one ended up in use. To change request handling, change the wrapped delegate or add
 * logic to the matching method here.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.BeforeRedirectParams;
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeSendProxyHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.HeadersReceivedParams;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.RequestParams;
import com.teamdev.jxbrowser.chromium.ResponseStartedParams;
import com.teamdev.jxbrowser.chromium.SendHeadersParams;
import com.teamdev.jxbrowser.chromium.swing.DefaultNetworkDelegate;

import java.util.List;

public class MWNetworkDelegate implements NetworkDelegate {
    
    /**
     * Fixed at construction. It receives every callback not intercepted in onAuthRequired.
     */
    private final NetworkDelegate fDefaultDelegate;
    
    public MWNetworkDelegate(final NetworkDelegate aDefaultDelegate) {
        fDefaultDelegate = (aDefaultDelegate == null ? new DefaultNetworkDelegate() : aDefaultDelegate);
        
    }

    @Override
    public void onBeforeURLRequest(BeforeURLRequestParams aParams) {
        fDefaultDelegate.onBeforeURLRequest(aParams);
    }

    @Override
    public void onBeforeRedirect(BeforeRedirectParams aParams) {
        fDefaultDelegate.onBeforeRedirect(aParams);
    }

    @Override
    public void onBeforeSendHeaders(BeforeSendHeadersParams aParams) {
        fDefaultDelegate.onBeforeSendHeaders(aParams);
    }

    @Override
    public void onSendHeaders(SendHeadersParams aParams) {
        fDefaultDelegate.onSendHeaders(aParams);
    }

    @Override
    public void onHeadersReceived(HeadersReceivedParams aParams) {
        fDefaultDelegate.onHeadersReceived(aParams);
    }

    @Override
    public void onResponseStarted(ResponseStartedParams aParams) {
        fDefaultDelegate.onResponseStarted(aParams);
    }

    @Override
    public void onCompleted(RequestCompletedParams aParams) {
        fDefaultDelegate.onCompleted(aParams);
    }

    @Override
    public boolean onCanSetCookies(String aUrl, List<Cookie> aCookies) {
        // Cookie permission answers come only from the wrapped delegate.
        return fDefaultDelegate.onCanSetCookies(aUrl, aCookies);
    }

    @Override
    public boolean onCanGetCookies(String aUrl, List<Cookie> aCookies) {
        return fDefaultDelegate.onCanGetCookies(aUrl, aCookies);
    }

    @Override
    public boolean onAuthRequired(AuthRequiredParams aParams) {
        // The default delegate never sees proxy challenges; server challenges reach it unchanged.
        if (aParams.isProxy()) {
            // Proxy authentication is handled by ProxyHandler.
            return !ProxyHandler.handleProxyAuthentication(aParams);
        } else {
            return fDefaultDelegate.onAuthRequired(aParams);
        }
    }

    @Override
    public void onDestroyed(RequestParams aParams) {
        fDefaultDelegate.onDestroyed(aParams);

    }

    @Override
    public void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams aParams) {
        fDefaultDelegate.onBeforeSendProxyHeaders(aParams);
    }
    
    /**
     * When null was passed to the constructor, this is the DefaultNetworkDelegate created there.
     */
    public NetworkDelegate getDefaultDelegate() {
        return fDefaultDelegate;    
    }
}
