// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.dom.DOMDocument: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.dom;

import java.util.*;

public class DOMDocument {
    private final standin.Page page;
    public DOMDocument(standin.Page page) { this.page = page; }
    public List<DOMElement> findElements(By by) {
        List<DOMElement> r = new ArrayList<>();
        for (standin.Page.Element e : page.elements(by.tag)) r.add(new DOMElement(e));
        return r;
    }
}
