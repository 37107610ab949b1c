// Stand-in for JxBrowser's com.teamdev.jxbrowser.safari.SafariBrowser: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserType;

public class SafariBrowser extends Browser {
    public SafariBrowser() { super(BrowserType.Safari); }
}
