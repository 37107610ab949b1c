package com.mathworks.html.jxbrowser;

import com.mathworks.html.ProtocolHandler;
import com.teamdev.jxbrowser.WebPolicyDelegate;
import com.teamdev.jxbrowser.events.NavigationEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Browser policy delegate that delegates requests for certain protocols to registered handlers.
 */
public class ProtocolHandlerPolicyDelegate implements WebPolicyDelegate {
    /**
     * Keys always end with a colon, so "mailto" and "mailto:" map to the same entry and a later
     * put replaces the earlier handler.
     */
    private final Map<String, ProtocolHandler> fProtocolHandlers = new LinkedHashMap<String, ProtocolHandler>();
    
    public void addProtocolHandler(String protocol, ProtocolHandler handler) {
        fProtocolHandlers.put(correctProtocolString(protocol), handler);
    }
 
    /**
     * Appends a colon to the protocol string if it does not already end with one.
     * 
     * @param protocol the protocol string, with or without the trailing colon
     * @return the protocol string ending with a colon
     */
    public static String correctProtocolString(final String protocol) {
        // Null input throws; "http" becomes "http:", while "http:" is returned unchanged.
        if (!protocol.endsWith(":")) {
            return protocol + ":";
        } else {
            return protocol;
        }
    }
    
    public boolean allowNavigation(NavigationEvent event) {
        final String url = event.getUrl();
        // Handlers are tried in registration order, so when one prefix is a prefix of another
        // (e.g. "a:" never occurs inside "ab:"), the first registered match wins.
        for (String protocol : fProtocolHandlers.keySet()) {
            if (url.startsWith(protocol)) {
                fProtocolHandlers.get(protocol).handleRequest(url);
                // Returning false cancels navigation so the browser never loads a URL whose
                // protocol a handler has taken over.
                return false;
            }
        }
        return true;
    }
    
    public boolean allowMimeType(String mimeType, NavigationEvent event) {
        return true;
    }
    
    public Collection<String> getRegisteredProtocols() {
        // Read-only view that reflects later registrations.
        return Collections.unmodifiableCollection(fProtocolHandlers.keySet());
    }
}
