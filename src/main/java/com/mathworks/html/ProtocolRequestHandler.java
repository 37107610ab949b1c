package com.mathworks.html;

import java.util.HashSet;
import java.util.Set;

/**
 * A RequestHandler that handles navigation requests for a specific protocol.
 * */
public abstract class ProtocolRequestHandler implements RequestHandler
{
    /**
     * Protocol names are stored without any trailing ':' and slashes, so that they match
     * Url.getProtocol values.
     */
    private final Set<String> fAcceptedProtocols;

    /**
     * Accepts an accepted protocol or list of protocols. For example:
     * <br><br>
     * http, https, www, ...
     * <br><br>
     * Trailing ://'s are stripped.
     * */
    public ProtocolRequestHandler(String protocol, String... protocols)
    {
        fAcceptedProtocols = new HashSet<String>();
        fAcceptedProtocols.add(protocol.replaceFirst(":/*$", ""));
        for (String acceptedProtocol : protocols)
        {
            fAcceptedProtocols.add(acceptedProtocol.replaceFirst(":/*$", ""));
        }
    }

    public final boolean handleRequest(BrowserRequest request)
    {
        if (request != null)
        {
            Url url = request.getUrl();
            // The subclass is consulted only when the request has a URL with an accepted protocol.
            // A null request or a null URL is never handled.
            return url != null && fAcceptedProtocols.contains(url.getProtocol()) && handleMatchedRequest(request);
        }
        return false;
    }

    /**
     * Handles a new request with when it has a protocol matching one of the specified
     * accepted protocols.
     * */
    protected abstract boolean handleMatchedRequest(BrowserRequest request);
}
