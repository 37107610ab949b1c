/*
 * Chains request handlers, offering each request to them in registration order.
 */
package com.mathworks.html;

import java.util.LinkedList;
import java.util.List;

public class AggregateRequestHandler implements RequestHandler {

    private final List<RequestHandler> fRequestHandlers = new LinkedList<RequestHandler>();

    public synchronized void addRequestHandler(final RequestHandler handler) {
        fRequestHandlers.add(handler);
    }

    /**
     * Stops at the first handler that returns true, so later handlers never see that request.
     * Returns false when none handles it, including when the list is empty.
     */
    public synchronized boolean handleRequest(final BrowserRequest request) {
        for (RequestHandler handler : fRequestHandlers) {
            if (handler.handleRequest(request)) {
                return true;
            }
        }
        return false;
    }
}
