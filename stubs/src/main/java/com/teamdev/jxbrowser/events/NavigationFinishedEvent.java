// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.NavigationFinishedEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

import com.teamdev.jxbrowser.Browser;

public class NavigationFinishedEvent extends NavigationEvent {
    private final boolean failed;

    public NavigationFinishedEvent(Browser browser, String url, boolean failed) {
        super(browser, url);
        this.failed = failed;
    }

    public boolean isNavigationFailed() { return failed; }
}
