// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.ContextMenuParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

import java.awt.Point;

public class ContextMenuParams {
    private final Point location; private final String link, selection;
    ContextMenuParams(Point location, String link, String selection) { this.location = location; this.link = link; this.selection = selection; }
    public Point getLocation() { return location; }
    public String getLinkURL() { return link; }
    public String getSelectionText() { return selection; }
}
