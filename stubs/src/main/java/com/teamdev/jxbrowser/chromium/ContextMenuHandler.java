// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.ContextMenuHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public interface ContextMenuHandler {
    void showContextMenu(ContextMenuParams params);
}
