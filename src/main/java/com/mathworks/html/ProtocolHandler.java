package com.mathworks.html;

/**
 * Registered per protocol through HtmlPanel.addProtocolHandler.
 */
public interface ProtocolHandler {

    /**
     * Handle a protocol request.
     *
     * @param url the URL for the protocol being handled
     */
    void handleRequest(String url);

}
