package com.mathworks.html;

import java.awt.Container;

/**
 * The default HTML Container, for use with a generic HTML Component
 */
public class DefaultHtmlContainer implements HtmlContainer {
    private final Container fContainer;
    private final HtmlComponent fHtmlComponent;

    public DefaultHtmlContainer(Container container, HtmlComponent htmlComponent) {
        fContainer = container;
        fHtmlComponent = htmlComponent;
        
    }
    
    @Override
    public Container getContainer() {
        return fContainer;
    }

    /**
     * The selectBrowser flag is ignored.
     */
    @Override
    public void setCurrentLocation(Url url, boolean selectBrowser) {
        fHtmlComponent.setCurrentLocation(url);
    }
    
}
