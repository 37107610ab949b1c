package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.RequestHandler;
import com.teamdev.jxbrowser.events.NavigationListener;

/**
 * Interface providing notification of text selection on a page.
 */
public interface SelectionListener extends RequestHandler, NavigationListener
{
    /**
     * Returns the currently selected text on the page.
     *
     * @return Current selected text.
     */
    String getCurrentSelection();

    /**
     * Adds a listener that will be notified of text selection changes.
     *
     * @param l Listener to notify of text selection changes
     */
    void addSelectionListener(HtmlDataListener<String> l);

    /**
     * Removes a listener.
     *
     * @param l Listener to remove from notification
     */
    void removeSelectionListener(HtmlDataListener<String> l);
}
