/*
 * Chains request handlers in the order they were added and stops at the first one that accepts a
 * request; false means none did, which is always the case for an empty list.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.RequestHandler;

import java.util.LinkedList;
import java.util.List;

public class AggregateRequestHandler implements RequestHandler {

    private final List<RequestHandler> fRequestHandlers = new LinkedList<RequestHandler>();

    public synchronized void addRequestHandler(RequestHandler handler) {
        fRequestHandlers.add(handler);
    }

    @Override
    public synchronized boolean handleRequest(BrowserRequest request) {
        for (RequestHandler handler : fRequestHandlers) {
            if (handler.handleRequest(request)) {
                return true;
            }
        }
        return false;
    }

}
