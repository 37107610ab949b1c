// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.NavigationEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

import com.teamdev.jxbrowser.Browser;

public class NavigationEvent {
    private final Browser browser;
    private final String url;

    public NavigationEvent(Browser browser, String url) {
        this.browser = browser;
        this.url = url;
    }

    public Browser getBrowser() { return browser; }
    public String getUrl() { return url; }
}
