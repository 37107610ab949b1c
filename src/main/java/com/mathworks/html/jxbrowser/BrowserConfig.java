package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserListeners;

/**
 * This interface collects that basic plumbing that is needed in order to set up the
 * Browser and to manage the services that have been hooked into it.
 */
public interface BrowserConfig {
    /**
     * Completes setup after construction.
     */
    void finishSetup();

    /**
     * waitForDispose is passed on to the holder's disposal.
     */
    void disposeBrowser(boolean waitForDispose);

    /**
     * @return A container into which the JxBrowser browser has been embedded.
     */
    JxBrowserSwingComponent getSwingComponent();

    /**
     * @return Object for handling large text bindings from Java to JavaScript.
     */
    StreamingTextHandler getStreamingTextHandler();

    /**
     *
     * @return The policy delegate that implements the basic policy notification handling.
     */
    RequestHandlerPolicyDelegate getRequestHandlerPolicyDelegate();

    /**
     * @return New-window manager to which the individual HtmlPanels direct their window management
     *         needs.
     */
    AggregateNewWindowManager getNewWindowManager();

    /**
     * @return The script that is inserted for purposes of implementing getCurrentLine() or uses
     *         that do it indirectly (like getCurrentWord()).
     */
    String getTextSelectionScript();

    /**
     * @return The listener that will inform the aggregated listeners of events.
     */
    BrowserListeners getBrowserListeners();
}
