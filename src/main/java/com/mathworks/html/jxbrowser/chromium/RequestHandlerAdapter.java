/*
 * Connects the browser's load decisions to the program's RequestHandler. onLoad turns each parsed,
 * non-javascript URL into a BrowserRequest through the shared BrowserRequestManager, and returns
 * the handler's answer as the decision to cancel. Before that, form submissions are offered to the
 * CustomProtocolFormHandler. The same manager also receives the URL and origin given to
 * setPendingRequest, and is told in onFinishLoadingFrame when a main-frame load completes.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.BrowserRequestManager;
import com.mathworks.html.RequestHandler;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

class RequestHandlerAdapter extends LoadAdapter implements LoadHandler {
    private final RequestHandler fRequestHandler;
    /**
     * A single manager instance is shared by setPendingRequest, createBrowserEvent and
     * onFinishLoadingFrame.
     */
    private final BrowserRequestManager fRequestManager = new BrowserRequestManager();
    private final CustomProtocolFormHandler fCustomProtocolFormHandler;

    RequestHandlerAdapter(RequestHandler requestHandler,
                          CustomProtocolFormHandler customProtocolFormHandler) {
        fRequestHandler = requestHandler;
        fCustomProtocolFormHandler = customProtocolFormHandler;
    }

    public void setPendingRequest(final Url url,
                                  final BrowserRequest.Origin origin) {
        fRequestManager.setPendingRequest(url, origin);
    }

    public boolean onLoad(final LoadParams loadParams) {
        final Url target = Url.parseSilently(loadParams.getURL());
        // URLs that fail to parse, and javascript URLs, return false so the browser loads them
        // itself. The protocol test ignores case, so "JavaScript" also matches.
        if (target != null && !target.getProtocol().equalsIgnoreCase("javascript")) {
            // Because && short-circuits, custom-protocol form handling is tried only for form
            // submissions.
            if (loadParams.getType() == LoadParams.LoadType.FormSubmitted &&
                handleCustomProtocolForm(target)) {
                return true;
            }

            final BrowserRequest request = createBrowserEvent(target);
            // Whatever the handler returns is the cancel decision for this load.
            return fRequestHandler.handleRequest(request);
        } else {
            return false;
        }
    }

    private boolean handleCustomProtocolForm(Url url) {
        final Url formUrl = fCustomProtocolFormHandler.getCustomProtocolFormUrl(url);
        // A null form URL means the submission is not a custom-protocol form, so onLoad goes on to
        // the ordinary request path.
        if (formUrl != null) {
            final BrowserRequest request = createBrowserEvent(formUrl);
            fRequestHandler.handleRequest(request);
            // The original load is cancelled whatever the request handler decides.
            return true;
        }
        return false;
    }

    public void onFinishLoadingFrame(FinishLoadingEvent finishLoadingEvent) {
        // Subframe loads are ignored, so only the top-level document's completion reaches the
        // request manager.
        if (finishLoadingEvent.isMainFrame()) {
            final Url url = Url.parseSilently(finishLoadingEvent.getValidatedURL());
            fRequestManager.requestCompleted(url);
        }
    }

    /**
     * Take the default action if a certificate error occurs.
     */
    public boolean onCertificateError(CertificateErrorParams certificateErrorParams) {
        return false;
    }
    
    /**
     * Allow navigation using the backspace key.
     */
    public boolean canNavigateOnBackspace() {
        return true;
    }

    private BrowserRequest createBrowserEvent(final Url target) {
        if (target == null) {
            return null;
        }
        return fRequestManager.getRequestForUrl(target);
    }
}
