// Stand-in for JxBrowser's com.teamdev.jxbrowser.ContextMenuHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.events.ContextMenuEvent;

public interface ContextMenuHandler {
    void showContextMenu(ContextMenuEvent event);
}
