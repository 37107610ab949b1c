// Stand-in for JxBrowser's com.teamdev.jxbrowser.NewWindowParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

import java.awt.Rectangle;

public class NewWindowParams {
    private final Browser parent;
    private final String url;
    private final Rectangle bounds;

    public NewWindowParams(Browser parent, String url, Rectangle bounds) {
        this.parent = parent;
        this.url = url;
        this.bounds = bounds;
    }

    public Browser getParent() { return parent; }
    public String getUrl() { return url; }
    public Rectangle getBounds() { return bounds; }
}
