package com.mathworks.html;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks URL browse requests and knows which loads are normal links and which are initiated programmatically.
 */
public class BrowserRequestManager {
    private Url fPendingUrl;
    private BrowserRequest.Origin fPendingOrigin;
    private Url fLastUrl;

    /**
     * Records that we tried to browse to the specified URL, and where it was from.
     * @param url The URL being browsed to.
     * @param origin The source of the request.
     */
    public void setPendingRequest(Url url, BrowserRequest.Origin origin) {
        fPendingUrl = url;
        fPendingOrigin = origin;
    }

    /**
     * Get a BrowserRequest with the specified URL. Carries the pending origin if this BrowserRequestManager
     * was asked earlier to load this URL from setPendingRequest.
     * @param destination The URL being browsed to.
     * @return The information about this browse, or null if the URL bypasses the handlers.
     */
    public BrowserRequest getRequestForUrl(Url destination) {
        // Bypassed URLs return null and leave the pending request untouched, so a later real
        // navigation can still match it.
        if (shouldBypassHandlers(destination)) {
            return null;
        }
        BrowserRequest.Origin origin;
        if (isPendingRequest(destination)) {
            origin = fPendingOrigin;
        } else {
            origin = BrowserRequest.Origin.USER_INTERACTION;
        }
        BrowserRequest request = new BrowserRequest(origin, destination, fLastUrl);
        // invalidate request for future requests
        fPendingOrigin = null;
        fPendingUrl = null;
        return request;
    }

    private boolean isPendingRequest(Url destination) {
        // no origin means the request isn't from here anyway
        if (fPendingOrigin == null || destination == null) {
            return false;
        } else {
            // The origin decides whether a destination must match the pending URL on the same page
            // before the pending origin is reused.
            switch (fPendingOrigin) {
                case GO_BACK:
                case GO_FORWARD:
                case REFRESH:
                    // these don't have any url information and are valid
                    return true;
                case SET_HTML_TEXT:
                case SET_LOCATION:
                    // it doesn't matter where these tell the browser to go. a link could be at any url.
                    return fPendingUrl == null || fPendingUrl.isTargetOnSamePage(destination);
                default:
                    // other origins *need* a pending url.
                    return fPendingUrl != null && fPendingUrl.isTargetOnSamePage(destination);
            }
        }

    }

    /**
     * Resets the pending request; takes in the current url so it knows the last location we browsed to. Use this method,
     * rather than reset(), to reset the pending request.
     * @param lastLocation The URL where the browser finished its last browse request.
     */
    public void requestCompleted(Url lastLocation) {
        // The last URL is always recorded, but bypassed locations such as about:blank keep the
        // pending request alive for the navigation that follows.
        fLastUrl = lastLocation;
        if (!shouldBypassHandlers(lastLocation)) {
            reset();
        }
    }

    private void reset() {
        fPendingUrl = null;
        fPendingOrigin = null;
    }

    // Null URLs and placeholder URLs such as about:blank and javascript:... bypass the request handlers.
    private static boolean shouldBypassHandlers(Url url) {
        if (url == null) {
            return true;
        }
        return new BypassHandlersTransformer().transformUrl(url);
    }

    private static class BypassHandlersTransformer extends UrlTransformer<Boolean> {
        private final String[] iBypassProtocols = {"javascript", "about"};
        private final Set<String> iBypassProtocolsSet = new HashSet<>(Arrays.asList(iBypassProtocols));

        @Override
        protected Boolean transformWebUrl(WebUrl url) {
            return false;
        }

        @Override
        protected Boolean transformFileUrl(FileUrl url) {
            // A FileUrl may hold "about:blank" as a relative file path; comparing with a File
            // built from that string catches this case.
            File blank = new File("about:blank");
            return url.getFile().equals(blank);
        }

        @Override
        protected Boolean transformCustomProtocolUrl(CustomProtocolUrl url) {
            return iBypassProtocolsSet.contains(url.getProtocol());
        }
    }

    public Url getPendingUrl() {
        return fPendingUrl;
    }

    public BrowserRequest.Origin getPendingOrigin() {
        return fPendingOrigin;
    }
}
