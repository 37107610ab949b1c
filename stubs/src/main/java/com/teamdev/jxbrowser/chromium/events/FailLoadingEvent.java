// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.FailLoadingEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FailLoadingEvent extends FrameLoadEvent {
    private final String url; private final NetError error;
    public FailLoadingEvent(Browser browser, long frameId, boolean main, String url, NetError error) { super(browser, frameId, main); this.url = url; this.error = error; }
    public String getValidatedURL() { return url; }
    public NetError getErrorCode() { return error; }
}
