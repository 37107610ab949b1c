// Stand-in for JxBrowser's com.teamdev.jxbrowser.mozilla15.MozillaBrowser: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.mozilla15;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.gecko15.SearchParams;

public class MozillaBrowser extends Browser {
    public MozillaBrowser() { super(BrowserType.Mozilla15); }

    public boolean find(String text, SearchParams params) {
        return find(text, params.backwards, params.matchCase, params.wrap, params.wholeWords);
    }
}
