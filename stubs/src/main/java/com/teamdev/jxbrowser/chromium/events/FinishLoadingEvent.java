// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FinishLoadingEvent extends FrameLoadEvent {
    private final String url;
    public FinishLoadingEvent(Browser browser, long frameId, boolean main, String url) { super(browser, frameId, main); this.url = url; }
    public String getValidatedURL() { return url; }
}
