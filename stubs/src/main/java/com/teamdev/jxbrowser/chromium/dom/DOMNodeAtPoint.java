// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.dom;

public class DOMNodeAtPoint {
    private final String link;
    public DOMNodeAtPoint(String link) { this.link = link; }
    public String getAbsoluteLinkURL() { return link; }
}
