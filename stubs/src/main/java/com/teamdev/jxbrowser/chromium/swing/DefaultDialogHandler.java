// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.swing.DefaultDialogHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.swing;

import java.awt.Component;

public class DefaultDialogHandler extends com.teamdev.jxbrowser.chromium.DefaultDialogHandler {
    final Component owner;
    public DefaultDialogHandler(Component owner) { this.owner = owner; }
}
