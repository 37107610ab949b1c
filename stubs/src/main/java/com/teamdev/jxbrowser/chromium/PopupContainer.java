// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.PopupContainer: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public interface PopupContainer {
    void insertBrowser(Browser browser, java.awt.Rectangle bounds);
}
