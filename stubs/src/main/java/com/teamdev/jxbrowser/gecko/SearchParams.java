// Stand-in for JxBrowser's com.teamdev.jxbrowser.gecko.SearchParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.gecko;

public class SearchParams {
    public final boolean backwards, matchCase, wrap, wholeWords;

    public SearchParams(boolean backwards, boolean matchCase, boolean wrapAround, boolean wholeWords, boolean b5) {
        this.backwards = backwards;
        this.matchCase = matchCase;
        this.wrap = wrapAround;
        this.wholeWords = wholeWords;
    }
}
