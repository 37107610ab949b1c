package com.mathworks.html.jxbrowser;

import java.awt.event.KeyEvent;

/**
 * Key event handler for JxBrowser KeyEvents.
 */
interface KeyEventHandler
{
    /**
     * Method which gets a chance to handle a KeyEvent before it is processed.
     *
     * @param source   The source of the event.
     * @param keyEvent The KeyEvent.
     * @return true if the handler intercepted the event.
     */
    boolean interceptKeyEvent(JxBrowserSwingComponent source, KeyEvent keyEvent);
}
