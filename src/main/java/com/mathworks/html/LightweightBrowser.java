package com.mathworks.html;

import java.awt.Component;

/**
 * The LightweightBrowser class provides the ability to create browser instances which are not embedded within a visible component.
 */
public interface LightweightBrowser {
    /**
     * @return The component providing the browser. May return null if the browser is not visible.
     */
    Component getComponent();

    /**
     * Load the specified URL.
     *
     * @param url The URL to load. May be {@code null}
     */
    void load(final String url);

    /**
     * Load the specified URL.
     *
     * @param url The URL to load. May be {@code null}
     */
    void load(final Url url);

    /**
     * Executing a JavaScript command in the currently loaded page.
     * @param jsCommand The JavaScript command to execute. May be empty or {@code null}
     */
    void executeScript(String jsCommand);

    /**
     * Disposes the underlying browser instance, freeing memory and resources.
     */
    void dispose();
}
