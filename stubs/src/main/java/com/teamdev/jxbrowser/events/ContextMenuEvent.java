// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.ContextMenuEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

import java.awt.Point;
import org.w3c.dom.Node;

public class ContextMenuEvent {
    private final Point location;
    private final Node target;

    public ContextMenuEvent(Point location, Node target) {
        this.location = location;
        this.target = target;
    }

    public Point getLocation() { return location; }
    public Node getTarget() { return target; }
}
