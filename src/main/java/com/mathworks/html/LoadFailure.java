package com.mathworks.html;

/**
 * LoadFailure indicates a type of failure when attempting to load a URL into HtmlPanel
 * @see PageLoadFailureHandler
 */
public enum LoadFailure {
    /**
     * Any value other than PROXY_CONNECTION_FAILED gets the not-found message.
     */
    PAGE_NOT_FOUND,
    PROXY_CONNECTION_FAILED,
}
