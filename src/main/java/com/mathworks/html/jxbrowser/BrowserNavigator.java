package com.mathworks.html.jxbrowser;

import com.mathworks.html.Url;

/**
 * Interface for manipulating the current location of the browser.
 */
public interface BrowserNavigator {

    /**
     * Shows the given markup directly instead of loading a location.
     */
    void setHtmlText(String htmlText);

    void setCurrentLocation(String url);

    void setCurrentLocation(Url url);

    Url getCurrentLocation();

    /**
     * Check this before calling goBack; the same pairing applies to going forward.
     */
    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    void reload();

}
