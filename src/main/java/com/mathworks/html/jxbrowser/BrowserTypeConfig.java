package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlFindInPage;

/**
 * Provides configuration that is specific to a particular browser type.
 */
public interface BrowserTypeConfig
{
    /**
     * Called once per panel to install settings specific to this browser type.
     */
    void configureBrowser(JxBrowserPanel browserPanel);
    
    HtmlFindInPage getFindInPage(JxBrowserPanel browserPanel);

    String getTextSelectionScript();
    
    /**
     * Returns script text that attaches the handler to the event on the named object.
     */
    String createAddEventFunction(String objectString, String eventName, String handleEventFunctionString);

    String getUrlEncodingCharset();
}
