// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.TitleEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class TitleEvent extends java.util.EventObject {
    private final String value;
    public TitleEvent(Browser browser, String value) { super(browser); this.value = value; }
    public String getTitle() { return value; }
}
