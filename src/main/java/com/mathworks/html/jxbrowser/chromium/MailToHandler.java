/*
 * Registers for the mailto protocol through the base class. Each matched request's URL is handed
 * to SystemBrowserLauncher to open.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.SystemBrowserLauncher;

class MailToHandler extends CustomProtocolRequestHandler {
    MailToHandler() { super("mailto"); }

    protected void handleMatchedRequest(BrowserRequest aRequest, CustomProtocolUrl aUrl) {
        SystemBrowserLauncher.openSystemBrowser(aUrl);
    }
}
