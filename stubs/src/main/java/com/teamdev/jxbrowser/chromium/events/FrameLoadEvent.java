// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.FrameLoadEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FrameLoadEvent extends LoadEvent {
    private final long frameId; private final boolean main;
    public FrameLoadEvent(Browser browser, long frameId, boolean main) { super(browser); this.frameId = frameId; this.main = main; }
    public long getFrameId() { return frameId; }
    public boolean isMainFrame() { return main; }
}
