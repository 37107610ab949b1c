package com.mathworks.html;

/**
 * Object that can be used to programmatically drive the display within an
 * {@link HtmlContainer}.
 */
public interface BrowserNavigator {

    /**
     * Set the HTML text for this HtmlComponent.
     * 
     * @param htmlText the HTML that will be used to populate the contained component.
     */
    void setHtmlText(String htmlText);

    /**
     * Sets the current location (page) of this component.
     * 
     * @param url the new location.
     */
    void setCurrentLocation(String url);

    /**
     * Sets the current location (page) of this component.
     * 
     * @param url the new location.
     */
    void setCurrentLocation(Url url);

    /** Returns the current location. */
    Url getCurrentLocation();

    /**
     * Returns true if the browser has a previous location to navigate to.
     * 
     * @return true if it is possible to go back
     */
    boolean canGoBack();

    /**
     * Navigates to the previous location.
     */
    void goBack();

    /**
     * Returns true if the browser has a next location to navigate to.
     * 
     * @return true if it is possible to go forward
     */
    boolean canGoForward();

    /**
     * Navigates to the next location.
     */
    void goForward();

    /** Reload the current URL. */
    void reload();

    /**
     * Adds the specified load failure handlers.
     * 
     * @param handlers map of failure codes and associated handlers.
     */
    void addLoadFailureHandlers(LoadFailureHandlerMap handlers);
}
