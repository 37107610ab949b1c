package com.mathworks.html;

/**
 * Base class for classes handling navigation requests for registered
 * custom protocols.
 *
 * @see BrowserRequest
 */
public abstract class CustomProtocolRequestHandler extends ProtocolRequestHandler {
    /**
     * Create a new {@code CustomProtocolRequestHandler} which will be called for the given protocol.
     * @param protocol Which custom protocol to handle.
     * @param supportedSubProtocols Which in-protocol subprotocols to handle.
     */
    public CustomProtocolRequestHandler(String protocol, String... supportedSubProtocols) {
        super(protocol, supportedSubProtocols);
    }

    @Override
    protected final boolean handleMatchedRequest(BrowserRequest request) {
        // Requests that match the protocol but are not custom-protocol URLs return false.
        final Url urlBeingVisited = request.getUrl();
        if (urlBeingVisited.getType() == Url.UrlType.CUSTOM_PROTOCOL) {
            // The cast is guarded by the type check above.
            handleMatchedRequest(request, (CustomProtocolUrl)urlBeingVisited);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * This method is called when navigation to a handled custom protocol has
     * been requested.
     *
     * @param request the request information for this custom protocol
     * @param customProtocolUrl the URL being visited
     */
    protected abstract void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl customProtocolUrl);
}
