/*
 * Relays mouse events from the embedded browser component, and for the Safari engine from each of
 * its direct children, to the Swing wrapper. It also listens for focus changes, and each change
 * resets a flag. A release that arrives with no press since that reset is expanded into a
 * synthetic press, the real release and a synthetic click. Presses are forwarded only for the left
 * button, while releases and clicks are forwarded for any button.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JxBrowserMouseAdapter extends MouseAdapter implements HtmlDataListener<Boolean>
{
    private final JxBrowserSwingComponent fBrowserComponent;
    /**
     * Set by mousePressed and cleared by every focus-change notification, whether focus was gained
     * or lost.
     */
    private boolean fMousePressedSinceFocusGained = false;

    private JxBrowserMouseAdapter(JxBrowserSwingComponent browserComponent)
    {
        fBrowserComponent = browserComponent;
    }

    static void install(JxBrowserSwingComponent component)
    {
        JxBrowserMouseAdapter adapter = new JxBrowserMouseAdapter(component);
        component.getFocusManager().addFocusChangeListener(adapter);
        component.getBrowser().getComponent().addMouseListener(adapter);
        if (component.getBrowser().getType() == BrowserHolder.Type.Safari) {
            // The Safari component is cast to Container and only its current children get the
            // listener, so children added later are not covered.
            Component[] components = ((Container) component.getBrowser().getComponent()).getComponents();
            for (Component c : components)
                c.addMouseListener(adapter);
        }
    }

    @Override
    public void dataRetrieved(Boolean hasFocus)
    {
        fMousePressedSinceFocusGained = false;
    }


    @Override
    public void mouseClicked(MouseEvent mouseEvent)
    {
        fBrowserComponent.dispatchEvent(mouseEvent);
    }


    /**
     * If MousePressed was not called before MouseReleased
     * then JxBrowser did not generate the sequence of events mousePressed,
     * mouseReleased, mouseClicked.  In that case, build up that sequence
     * so that our listeners get the event.
     */
    @Override
    public void mouseReleased(MouseEvent mouseEvent)
    {
        if (fMousePressedSinceFocusGained == true)
            fBrowserComponent.dispatchEvent(mouseEvent);
        else {
            // The synthetic press goes through mousePressed, so it sets the flag and meets the
            // same left-button filter as a real press. The click that follows is forwarded
            // unconditionally.
            mousePressed(cloneAndChangeType(mouseEvent, MouseEvent.MOUSE_PRESSED));
            fBrowserComponent.dispatchEvent(mouseEvent);
            mouseClicked(cloneAndChangeType(mouseEvent, MouseEvent.MOUSE_CLICKED));
        }
    }

    private static MouseEvent cloneAndChangeType(MouseEvent mouseEvent, int type)
    {
        // Copies source, time, modifiers, position, click count and popup flag, but no button
        // number is passed explicitly.
        return new MouseEvent((Component) mouseEvent.getSource(), type, mouseEvent.getWhen(),
                              mouseEvent.getModifiers(), mouseEvent.getX(), mouseEvent.getY(),
                              mouseEvent.getClickCount(), mouseEvent.isPopupTrigger());
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent)
    {
        fMousePressedSinceFocusGained = true;
        // Only pass left-button presses on to the front-end at this point.
        if (mouseEvent.getButton() == MouseEvent.BUTTON1)
            fBrowserComponent.dispatchEvent(mouseEvent);
    }
}
