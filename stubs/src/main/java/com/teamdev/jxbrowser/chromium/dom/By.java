// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.dom.By: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.dom;

public class By {
    final String tag;
    private By(String tag) { this.tag = tag; }
    public static By tagName(String tag) { return new By(tag); }
}
