package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlComponentIdentifier;

/**
 * Identifier for the JxBrowser 4 Chromium-based implementation.
 *
 */
public enum JxBrowserChromiumIdentifier implements HtmlComponentIdentifier {
    /**
     * An enum with one constant gives a serialization-proof singleton.
     */
    SINGLETON;

    /**
     * Get the singleton instance.
     * @return the instance
     */
    public static JxBrowserChromiumIdentifier getInstance() {
        return SINGLETON;
    }

    @Override
    public String getUniqueId() {
        return "JxBrowser_4_Chromium";
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean beforeSetAsDefault() {
        return true;
    }
}
