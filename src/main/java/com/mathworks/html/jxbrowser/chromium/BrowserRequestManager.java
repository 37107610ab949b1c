/*
 * Records the url and origin of a navigation started by the program, so that when the browser
 * later reports a url the request can carry that origin; otherwise it counts as user interaction.
 * setPendingRequest has to come before the browser calls getRequestForUrl. Either getRequestForUrl
 * or requestCompleted then clears the pending state, and requestCompleted also stores the last
 * url, which each new BrowserRequest carries as its previous url. Bypassed urls (null, the
 * javascript or about protocols, or the about:blank file) get no request and leave the pending
 * state as it was.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BrowserRequestManager {

    private Url fPendingUrl;
    private BrowserRequest.Origin fPendingOrigin;
    private Url fLastUrl;

    public void setPendingRequest(Url pendingUrl, BrowserRequest.Origin pendingOrigin) {
        fPendingUrl = pendingUrl;
        fPendingOrigin = pendingOrigin;
    }

    public BrowserRequest getRequestForUrl(Url url) {
        if (shouldBypassHandlers(url)) {
            return null;
        }
        // Example: after setPendingRequest(u, GO_BACK), the next url that isn't bypassed gets
        // origin GO_BACK; with no pending origin it gets USER_INTERACTION.
        BrowserRequest.Origin origin = isPendingRequest(url) ? fPendingOrigin : BrowserRequest.Origin.USER_INTERACTION;
        BrowserRequest request = new BrowserRequest(origin, url, fLastUrl);
        fPendingOrigin = null;
        fPendingUrl = null;
        return request;
    }

    private boolean isPendingRequest(Url url) {
        if (fPendingOrigin == null || url == null) {
            return false;
        }

        switch (fPendingOrigin) {
        // Back, forward and reload match whatever url arrives next.
        case GO_BACK:
        case GO_FORWARD:
        case REFRESH:
            return true;

        // A location or text request matches when no pending url is known or it targets the same page
        case SET_LOCATION:
        case SET_HTML_TEXT:
            return fPendingUrl == null || fPendingUrl.isTargetOnSamePage(url);

        default:
            // Every other origin needs a known pending url that targets the same page.
            return fPendingUrl != null && fPendingUrl.isTargetOnSamePage(url);
        }
    }

    public void requestCompleted(Url url) {
        fLastUrl = url;
        // A bypassed url still becomes the last url, but it keeps the pending request for the next
        // url that is handled.
        if (!shouldBypassHandlers(url)) {
            reset();
        }
    }

    private void reset() {
        fPendingUrl = null;
        fPendingOrigin = null;
    }

    private static boolean shouldBypassHandlers(Url url) {
        if (url == null) {
            return true;
        }

        return new BypassHandlersTransformer().transformUrl(url);
    }

    private static class BypassHandlersTransformer extends UrlTransformer<Boolean> {
        private final String[] iBypassProtocols = new String[]{"javascript","about"};
        private final Set<String> iBypassProtocolsSet = new HashSet<String>(Arrays.asList(iBypassProtocols));
        
        @Override
        protected Boolean transformWebUrl(WebUrl webUrl) {
            return false;
        }

        @Override
        protected Boolean transformFileUrl(FileUrl fileUrl) {
            // Matches only a FileUrl whose file equals the relative path about:blank.
            File file = new File("about:blank");
            return fileUrl.getFile().equals(file);
        }

        @Override
        protected Boolean transformCustomProtocolUrl(CustomProtocolUrl customProtocolUrl) {
            return iBypassProtocolsSet.contains(customProtocolUrl.getProtocol());
        }
    }

    public Url getPendingUrl() {
        return fPendingUrl;
    }

    public BrowserRequest.Origin getPendingOrigin() {
        return fPendingOrigin;
    }

}
