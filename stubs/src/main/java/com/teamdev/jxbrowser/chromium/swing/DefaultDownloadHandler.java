// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.swing.DefaultDownloadHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.swing;

import java.awt.Component;

public class DefaultDownloadHandler implements com.teamdev.jxbrowser.chromium.DownloadHandler {
    final Component owner;
    public DefaultDownloadHandler(Component owner) { this.owner = owner; }
}
