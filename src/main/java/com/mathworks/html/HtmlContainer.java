package com.mathworks.html;

import java.awt.Container;

/**
 * The window or tab that holds a newly created browser.
 */
public interface HtmlContainer {

    /**
     * Returns the container, or null if there is none.
     */
    Container getContainer();

    void setCurrentLocation(Url url, boolean selectBrowser);
}
