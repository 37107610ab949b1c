// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.SearchParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class SearchParams {
    final String text; final boolean matchCase, forward;
    public SearchParams(String text, boolean matchCase, boolean forward) { this.text = text; this.matchCase = matchCase; this.forward = forward; }
}
