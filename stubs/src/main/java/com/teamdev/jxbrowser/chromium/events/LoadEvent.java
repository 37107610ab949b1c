// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.LoadEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class LoadEvent extends java.util.EventObject {
    public LoadEvent(Browser browser) { super(browser); }
    public Browser getBrowser() { return (Browser) getSource(); }
}
