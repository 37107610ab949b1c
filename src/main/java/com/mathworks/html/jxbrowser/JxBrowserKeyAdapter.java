/*
 * Copies every key event the browser component receives into a JxBrowserKeyEvent bound to the
 * Swing wrapper. It then dispatches the copy through the current keyboard focus manager on a later
 * event-dispatch cycle. Pressed, released and typed events all take this same path.
 */
package com.mathworks.html.jxbrowser;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;

/**
 * This class receives the KeyEvents and clones them to JxBrowserKeyEvents
 */
class JxBrowserKeyAdapter implements KeyListener
{
    private JxBrowserSwingComponent fJxBrowserSwingComponent;

    JxBrowserKeyAdapter(JxBrowserSwingComponent jxBrowserSwingComponent)
    {
        this.fJxBrowserSwingComponent = jxBrowserSwingComponent;
    }

    @Override
    public void keyTyped(KeyEvent keyEvent)
    {
        cloneAndProcessEvent(keyEvent);
    }

    @Override
    public void keyReleased(KeyEvent keyEvent)
    {
        cloneAndProcessEvent(keyEvent);
    }

    @Override
    public void keyPressed(final KeyEvent keyEvent)
    {
        cloneAndProcessEvent(keyEvent);
    }

    void cloneAndProcessEvent(KeyEvent keyEvent)
    {
        final KeyEvent jxBrowserKeyEvent = cloneBrowserKeyEvent(keyEvent);
        // A copy that cannot be built is dropped silently, because cloneBrowserKeyEvent turns any
        // exception into null.
        if (jxBrowserKeyEvent == null)
            return;
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Queued rather than dispatched inline, so the original event finishes first;
                // copies still go out in the order they were queued.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(jxBrowserKeyEvent);
            }
        });
    }

    protected JxBrowserKeyEvent cloneBrowserKeyEvent(final KeyEvent keyEvent)
    {
        try {
            return new JxBrowserKeyEvent(fJxBrowserSwingComponent, keyEvent);
        } catch (Exception e) {
            return null;
        }
    }
}
