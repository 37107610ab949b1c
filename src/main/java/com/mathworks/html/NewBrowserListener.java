package com.mathworks.html;

/**
 * Callback for new browser requests. afterNewBrowserCreated is called only for requests that
 * newBrowserRequested accepted, so the two methods must agree on which requests they handle.
 */
public interface NewBrowserListener
{
    /**
     * Indicate if this listener should handle the specified request. If it returns true, it must implement
     * afterNewBrowserCreated, otherwise undefined behavior may occur.
     *
     * @param event Event that describes the new browser request
     * @return True if this listener is capable of handling such a request, false otherwise
     */
    boolean newBrowserRequested(NewBrowserEvent event);

    /**
     * If newBrowserRequested returned true for a request, then after the new browser is created, this method
     * will be called. It gives the manager of the new browser a chance to modify the new browser object. This
     * may be needed if html data will directly be pushed into the new browser.
     *
     * @param event      Event that describes the new browser request
     * @param newBrowser The new browser that was created
     * @return The browser to be used. In some cases (like popup windows), this will be a validity check
     * where the passed in view is returned.
     *
     * @throws IllegalStateException If the callback returned true in newBrowserRequested but does not implement the
     * logic to handle it here.
     */
    HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel newBrowser);
}
