package com.mathworks.html;

/**
 * Describes a request for a new browser. Every field but the requested URL is fixed at
 * construction, so a listener can rewrite the URL while the type, cause and selection flag stay as
 * created.
 */
public final class NewBrowserEvent
{
    /**
     * Specifies what kind of new browser is being requested
     */
    public enum NewBrowserType
    {
        /**
         * This indicates a popup window (similar to JS alert()). It should be implemented as an
         * actually window.
         */
        POPUP_WINDOW,

        /**
         * This indicates a new window (window.open or target=_blank). It can be implemented as a new window
         * or a new tab in a window (can be selected by the user).
         */
        NEW_WINDOW,

        /**
         * This indicates a new tab (target=_tab). It should be implemented using a tab in an existing window.
         */
        NEW_TAB
    }

    /**
     * Specifies what caused the new browser request
     */
    public enum RequestType
    {
        /**
         * The new browser request was caused by the user
         */
        USER_REQUEST,

        /**
         * The new browser request was caused by the web page
         */
        PAGE_REQUEST
    }

    private final NewBrowserType fBrowserType;
    /**
     * Not final, since setRequestedUrl may replace it after construction. It may be null.
     */
    private Url fRequestedUrl;
    private final RequestType fRequestType;
    private final boolean fSelectBrowser;

    /**
     * Create a new event object
     *
     * @param requestedUrl   The requested URL or null if none specified
     * @param browserType    The type of browser being requested
     * @param requestType    What caused the new browser event
     * @param selectBrowser  True if the new browser should be immediately selected,
     *                       false otherwise
     */
    public NewBrowserEvent(Url requestedUrl, NewBrowserType browserType, RequestType requestType, boolean selectBrowser)
    {
        // The arguments are stored as given without null checks, so any of them may be null here.
        fRequestedUrl = requestedUrl;
        fBrowserType = browserType;
        fRequestType = requestType;
        fSelectBrowser = selectBrowser;
    }

    /**
     * Get the url that was requested. May be null if no URL specified.
     */
    public Url getRequestedUrl()
    {
        return fRequestedUrl;
    }

    /**
     * Set the requested URL to match the new browser's load
     * @param requestedUrl   The requested URL or null if none specified
     */
    public void setRequestedUrl(Url requestedUrl)
    {
        // Overwrites the URL given at construction. Null is accepted.
        fRequestedUrl = requestedUrl;
    }

    /**
     * Get the type of browser being requested
     */
    public NewBrowserType getNewBrowserType()
    {
        return fBrowserType;
    }

    /**
     * Get the source of the new browser request
     */
    public RequestType getRequestType()
    {
        return fRequestType;
    }

    /**
     * Determine if the new browser should immediately take focus
     */
    public boolean isSelectBrowser()
    {
        // True means the new browser should take focus as soon as it is created.
        return fSelectBrowser;
    }
}
