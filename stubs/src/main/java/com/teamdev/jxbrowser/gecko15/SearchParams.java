// Stand-in for JxBrowser's com.teamdev.jxbrowser.gecko15.SearchParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.gecko15;

public class SearchParams extends com.teamdev.jxbrowser.gecko.SearchParams {
    public SearchParams(boolean backwards, boolean matchCase, boolean wrapAround, boolean wholeWords, boolean b5) {
        super(backwards, matchCase, wrapAround, wholeWords, b5);
    }
}
