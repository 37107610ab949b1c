// Stand-in for JxBrowser's com.teamdev.jxbrowser.gecko15.xpcom.interfaces.nsIPrefBranch: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.gecko15.xpcom.interfaces;

public interface nsIPrefBranch {
    void setBoolPref(String name, int value);
}
