// Stand-in for JxBrowser's com.teamdev.jxbrowser.VisualWindowContainer: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

import java.awt.Dimension;
import java.awt.Point;

public abstract class VisualWindowContainer implements NewWindowContainer {
    public abstract void insertBrowser(Browser browser);
    public abstract void setVisible(boolean visible);
    public abstract void setLocation(Point location);
    public abstract void setSize(Dimension size);
}
