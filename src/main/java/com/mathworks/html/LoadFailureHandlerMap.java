package com.mathworks.html;

/**
 * @see PageLoadFailureHandler
 * @see BrowserNavigator#addLoadFailureHandlers(LoadFailureHandlerMap)
 * @see HtmlComponent#addLoadFailureHandlers(LoadFailureHandlerMap)
 */
public interface LoadFailureHandlerMap {

    /**
     * Get the handler for a given failure type.
     * @param type the failure type
     * @return the handler or null
     */
    PageLoadFailureHandler getHandler(LoadFailure type);
}
