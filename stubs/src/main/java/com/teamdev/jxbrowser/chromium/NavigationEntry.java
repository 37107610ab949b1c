// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.NavigationEntry: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class NavigationEntry {
    public enum PageType { PAGE_TYPE_NORMAL, PAGE_TYPE_ERROR }
    final String url, html; final PageType type;
    NavigationEntry(String url, PageType type, String html) { this.url = url; this.type = type; this.html = html; }
    public String getURL() { return url; }
    public PageType getPageType() { return type; }
}
