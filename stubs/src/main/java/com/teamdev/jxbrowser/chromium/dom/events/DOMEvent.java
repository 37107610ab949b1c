// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.dom.events.DOMEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.dom.events;

public class DOMEvent {
}
