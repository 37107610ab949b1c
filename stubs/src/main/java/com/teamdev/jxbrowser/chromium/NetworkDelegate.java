// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.NetworkDelegate: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

import java.util.List;

public interface NetworkDelegate {
    void onBeforeURLRequest(BeforeURLRequestParams params);
    void onBeforeRedirect(BeforeRedirectParams params);
    void onBeforeSendHeaders(BeforeSendHeadersParams params);
    void onSendHeaders(SendHeadersParams params);
    void onHeadersReceived(HeadersReceivedParams params);
    void onResponseStarted(ResponseStartedParams params);
    void onCompleted(RequestCompletedParams params);
    boolean onCanSetCookies(String url, List<Cookie> cookies);
    boolean onCanGetCookies(String url, List<Cookie> cookies);
    boolean onAuthRequired(AuthRequiredParams params);
    void onDestroyed(RequestParams params);
    void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams params);
}
