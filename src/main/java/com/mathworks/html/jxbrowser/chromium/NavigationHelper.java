/*
 * Declares the navigation operations a browser panel offers: building a Url for raw HTML text,
 * recording the pending request with its origin, and registering load-failure handlers.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.Url;

public interface NavigationHelper {
    Url prepareHtmlTextUrl(String htmlText);

    void setPendingRequest(Url u, BrowserRequest.Origin requestSource);

    void addLoadFailureHandlers(LoadFailureHandlerMap handlerMap);
}
