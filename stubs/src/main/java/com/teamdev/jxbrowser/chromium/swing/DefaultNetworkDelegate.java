// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.swing.DefaultNetworkDelegate: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.*;
import java.util.List;

public class DefaultNetworkDelegate implements NetworkDelegate {
    public void onBeforeURLRequest(BeforeURLRequestParams params) {}
    public void onBeforeRedirect(BeforeRedirectParams params) {}
    public void onBeforeSendHeaders(BeforeSendHeadersParams params) {}
    public void onSendHeaders(SendHeadersParams params) {}
    public void onHeadersReceived(HeadersReceivedParams params) {}
    public void onResponseStarted(ResponseStartedParams params) {}
    public void onCompleted(RequestCompletedParams params) {}
    public boolean onCanSetCookies(String url, List<Cookie> cookies) { return true; }
    public boolean onCanGetCookies(String url, List<Cookie> cookies) { return true; }
    /**
     * Returns true at once with no login dialog, unlike JxBrowser's Swing default, which prompts
     * for credentials.
     */
    public boolean onAuthRequired(AuthRequiredParams params) { return true; }
    public void onDestroyed(RequestParams params) {}
    public void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams params) {}
}
