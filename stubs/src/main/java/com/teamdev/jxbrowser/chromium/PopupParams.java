// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.PopupParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class PopupParams {
    private final String url;
    PopupParams(String url) { this.url = url; }
    public String getURL() { return url; }
}
