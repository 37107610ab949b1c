// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.StartLoadingEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StartLoadingEvent extends FrameLoadEvent {
    private final String url;
    public StartLoadingEvent(Browser browser, long frameId, boolean main, String url) { super(browser, frameId, main); this.url = url; }
    public String getValidatedURL() { return url; }
}
