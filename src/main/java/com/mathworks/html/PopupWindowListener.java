package com.mathworks.html;

import java.awt.Container;

/**
 * Supplies the container that hosts a popup browser.
 */
public interface PopupWindowListener
{
    /**
     * Create a popup window wrapping the HTML panel.
     * @param htmlPanel The HTML panel that should go in the popup window. If a Window is not created,
     * some means of propagating HTML data to the htmlPanel will generally be needed.
     * @return The popup Window.
     */
    Container createPopupComponent(HtmlPanel htmlPanel);
}
