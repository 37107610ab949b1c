package com.mathworks.html.jxbrowser.chromium.debug;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

/**
 * Contains the settings of a recently created browser used for
 * debugging. 
 */
public class ChromiumDebugSettings {

    /**
     * Holds the view, not the browser; the browser is looked up from the view each time.
     */
    private final BrowserView fBrowserView;
    private final int fPort;

    ChromiumDebugSettings(final BrowserView iBrowserView,                          
                          final int iPort) {
        fBrowserView = iBrowserView;
        fPort = iPort;
    }
        
    /**
     * @return The newly created Browser
     */
    public Browser getBrowser() {
        return fBrowserView.getBrowser();
    }
    
    /**
     * @return The newly created BrowserView
     */
    public BrowserView getBrowserView() {
        return fBrowserView;
    }
    
    /**
     * @return A URL to debug this browser
     */
    public String getDebugUrl() {
        // The browser's remote debugging URL. It depends on the browser having been started with a
        // debugging port.
        return fBrowserView.getBrowser().getRemoteDebuggingURL();
    }
    
    /**
     * @return The debug port used by this browser
     */
    public int getPort() {
        return fPort;
    }
}
