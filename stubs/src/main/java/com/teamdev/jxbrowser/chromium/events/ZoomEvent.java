// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.ZoomEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class ZoomEvent extends java.util.EventObject {
    private final double level;
    public ZoomEvent(Browser browser, double level) { super(browser); this.level = level; }
    public double getZoomLevel() { return level; }
}
