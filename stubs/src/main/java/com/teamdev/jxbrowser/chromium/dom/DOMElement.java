// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.dom.DOMElement: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.dom;

public class DOMElement {
    private final standin.Page.Element e;
    DOMElement(standin.Page.Element e) { this.e = e; }
    public String getAttribute(String name) { String v = e.get(name); return v == null ? "" : v; }
    public void setAttribute(String name, String value) { e.set(name, value); }
}
