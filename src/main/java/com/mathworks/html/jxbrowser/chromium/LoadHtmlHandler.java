/*
 * Serves a browser request by streaming HTML for its URL through the base class. Write-error text
 * is shown by loading it into the browser as HTML.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.AbstractStreamingTextHandler;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.HtmlTextWriter;
import com.mathworks.html.RequestHandler;
import com.teamdev.jxbrowser.chromium.Browser;

class LoadHtmlHandler extends AbstractStreamingTextHandler implements RequestHandler {
    private final Browser fBrowser;    
    
    LoadHtmlHandler(final Browser aBrowser) {
        fBrowser = aBrowser;
    }

    LoadHtmlHandler(final Browser aBrowser, final HtmlTextWriter aTextWriter) {
        super(aTextWriter);
        fBrowser = aBrowser;
    }

    public boolean handleRequest(final BrowserRequest aRequest) {
        // Returns true exactly when the write status is FAILURE; success and any other status give
        // false.
        return writeHtmlForUrl(aRequest.getUrl()) == HtmlWriteStatus.FAILURE;
    }
    
    @Override
    protected void handleWriteException(String aErrorText) {
        fBrowser.loadHTML(aErrorText);
    }
}
