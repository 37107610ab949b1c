// Stand-in for JxBrowser's com.teamdev.jxbrowser.gecko15.xpcom.interfaces.nsIPrefService: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.gecko15.xpcom.interfaces;

public interface nsIPrefService {
    nsIPrefBranch getBranch(String root);
}
