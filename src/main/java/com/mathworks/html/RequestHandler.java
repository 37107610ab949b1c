package com.mathworks.html;

/**
 * Implementers of this interface define a routine for handling user
 * interaction within the HTML content.
 */
public interface RequestHandler
{
    /**
     * When a user interacts with a training component the custom controls
     * on the page will send a notification through this API. If this routine
     * will consume the event by acting upon it, then it should return true.
     * If not it should return false. Returning false informs the base component
     * that it needs to perform default handling of the request.
     * 
     * @param webRequest Information about the request.
     */
    boolean handleRequest( BrowserRequest webRequest );
}
