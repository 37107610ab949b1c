package com.mathworks.html;

import java.util.regex.Pattern;

/** A class that handles all requests whose URL matches a given pattern. */
public abstract class UrlFilterRequestHandler implements RequestHandler
{
    private final Pattern fUrlPattern;

    public UrlFilterRequestHandler(String urlPatternString)
    {
        this(Pattern.compile(urlPatternString));
    }

    public UrlFilterRequestHandler(Pattern urlPattern)
    {
        fUrlPattern = urlPattern;
    }

    /**
     * The whole URL must match the pattern; the request is handled here only when this returns
     * true.
     */
    public final boolean handleRequest(BrowserRequest request)
    {
        final String requestUrl = request.getUrl().toString();
        // Uses matches(), so the pattern must cover the entire URL, not just a prefix.
        if (fUrlPattern.matcher(requestUrl).matches())
        {
            handleMatchedUrl(requestUrl);
            return true;
        }
        else
            return false;
    }

    /**
     * Performs an action associated with a request for the given matched URL.
     * @param url The matched URL of the request.
     */
    protected abstract void handleMatchedUrl(String url);
}
