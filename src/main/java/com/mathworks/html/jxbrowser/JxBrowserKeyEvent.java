/*
 * Copies a key event's id, time, extended modifiers, key code, character and location onto an
 * event whose source is the given component.
 */
package com.mathworks.html.jxbrowser;

import java.awt.event.KeyEvent;

class JxBrowserKeyEvent extends KeyEvent
{
    JxBrowserKeyEvent(JxBrowserSwingComponent source, KeyEvent original)
    {
        super(source, original.getID(), original.getWhen(), original.getModifiersEx(),
              original.getKeyCode(), original.getKeyChar(), original.getKeyLocation());
    }
}
