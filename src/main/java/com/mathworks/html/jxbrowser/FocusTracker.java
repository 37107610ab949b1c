/*
 * Keeps one focused flag for the browser panel and notifies registered listeners only when that
 * flag actually flips. Java focus events on the tracked components set and clear the flag. When
 * focus goes to a component Java does not know (a focus-lost event with no opposite component), a
 * keyboard focus manager listener, an ancestor listener and a window listener are added for a
 * while. They clear the flag when focus moves elsewhere or the window deactivates. Clearing the
 * flag removes those listeners again, and nothing is tracked until install adds the focus and
 * mouse listeners.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Tracks whether the focus is truly inside the browser, ignoring focus moving between the
 * browser's own components.
 * <p/>
 * The strategy:
 * <p/>
 * o Installs listeners for FocusLost events on the Browser-specific browser components.
 * o When focus moves to a native component, listens to the keyboard focus manager, the
 * browser's ancestors and its window to detect when focus leaves the browser.
 * o A mouse click on the browser component marks the browser as focused.
 */
public class FocusTracker implements FocusListener, PropertyChangeListener, AncestorListener {

    private final JxBrowserSwingComponent fBrowserComponent;
    /**
     * Focus moving among these components counts as staying inside the browser; the first one is
     * the target of requestNativeFocus.
     */
    private final List<Component> fComponentsToTrack;
    private boolean fFocused;
    private final FocusTrackerWindowListener fWindowListener;
    private final MouseListener fFocusTrackerMouseListener;
    private final List<HtmlDataListener<Boolean>> fFocusChangeListeners;
    /**
     * True while the temporary native-focus listeners are registered, so each is added once and
     * removed once.
     */
    private boolean fNativeFocusListenersInstalled;

    FocusTracker(final JxBrowserSwingComponent browserComponent) {

        fFocused = false;
        fNativeFocusListenersInstalled = false;

        fFocusChangeListeners = new LinkedList<HtmlDataListener<Boolean>>();

        fFocusTrackerMouseListener = new FocusTrackerMouseListener();
        fWindowListener = new FocusTrackerWindowListener();
        fBrowserComponent = browserComponent;
        fComponentsToTrack = findComponentsForFocusTracking(browserComponent.getBrowser());
    }

    static List<Component> findComponentsForFocusTracking(BrowserHolder holder) {
        // IE tracks only the first child of the browser component, which must be a Container with
        // at least one child. Safari tracks the component plus its direct children, not deeper
        // descendants. Other engines track the component itself.
        switch (holder.getType()) {
            case IE:
                return Arrays.asList(getIEFocusComponent(holder));
            case Safari:
                List<Component> components = new LinkedList<Component>();
                Component browserComponent = holder.getComponent();
                components.add(browserComponent);
                if (browserComponent instanceof Container) {
                    List<Component> subComponents = Arrays.asList(
                        ((Container) browserComponent).getComponents());
                    components.addAll(subComponents);
                }
                return components;
            default:
                return Arrays.asList(holder.getComponent());
        }
    }

    private static Component getIEFocusComponent(BrowserHolder holder) {
        return ((Container)holder.getComponent()).getComponents()[0];
    }

    public void install() {
        for (Component component : fComponentsToTrack) {
            component.addFocusListener(this);
        }

        fBrowserComponent.addMouseListener(fFocusTrackerMouseListener);

    }

    void requestNativeFocus() {
        // For Safari, grabFocus is called on a JComponent target before requestFocusInWindow.
        boolean useGrabFocus = fBrowserComponent.getBrowser().getType() == BrowserHolder.Type.Safari;
        Component component = fComponentsToTrack.get(0);
        if (useGrabFocus && component instanceof JComponent) {
            ((JComponent) component).grabFocus();
        }
        component.requestFocusInWindow();
    }

    private void focusChanged(boolean focused) {

        // Repeated events with the same state are dropped, so listeners see only real transitions.
        if (fFocused == focused) {
            return;
        }
        fFocused = focused;
        for (HtmlDataListener<Boolean> focusChangeListener : fFocusChangeListeners) {
            focusChangeListener.dataRetrieved(focused);
        }

        // Losing focus always calls the teardown; the helper returns early when no native
        // listeners are installed.
        if (!focused) {
            handleNativeFocusLost();
        }

    }

    public final boolean hasFocus() {
        return fFocused;
    }

    public void focusGained(FocusEvent e) {
        focusChanged(true);
    }

    public void focusLost(FocusEvent e) {
        if (!hasFocus()) {
            return;
        }

        // Focus moving between tracked components is ignored; moving to any other Java component
        // clears the flag.
        Component opposite = e.getOppositeComponent();
        if (opposite != null
            && !fComponentsToTrack.contains(opposite)) {
            focusChanged(false);
        } else if (opposite == null) {
            // A null opposite component means focus went to a component Java does not know, so the
            // flag stays set and the native listeners take over detecting when focus leaves.
            handleNativeFocusGained();
        }
    }

    private void handleNativeFocusGained() {
        if (fNativeFocusListenersInstalled) {
            return;
        }

        final KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        // Listen for focus owner changes to detect when focus leaves the browser.
        keyboardFocusManager.addPropertyChangeListener("focusOwner", this);

        // Registers the window listener on the browser's current window; the ancestor listener
        // keeps it current if the component moves to another window.
        fWindowListener.updateWindow();
        fBrowserComponent.addAncestorListener(this);

        fNativeFocusListenersInstalled = true;
    }

    private void handleNativeFocusLost() {
        if (!fNativeFocusListenersInstalled) {
            return;
        }

        KeyboardFocusManager.getCurrentKeyboardFocusManager().
            removePropertyChangeListener("focusOwner", this);

        fBrowserComponent.removeAncestorListener(this);
        fWindowListener.remove();

        fNativeFocusListenersInstalled = false;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        Object newValue = evt.getNewValue();
        // Acts only while focused: a new focus owner that is neither a tracked component nor the
        // browser component itself clears the flag. A null new value is not a Component and is
        // ignored.
        if (newValue instanceof Component
            && hasFocus()
            && !isFocusChangeToBrowser((Component) newValue)) {
            focusChanged(false);
        }
    }

    private boolean isFocusChangeToBrowser(Component newValue) {
        return newValue != null
               && (fComponentsToTrack.contains(newValue) || fBrowserComponent.equals(newValue));
    }

    private class FocusTrackerMouseListener extends MouseAdapter {

        /**
         * {@inheritDoc}
         */
        public void mouseClicked(MouseEvent e) {
            if (!hasFocus()) {
                // A synthetic FOCUS_GAINED event, with the clicked component as its source, is
                // dispatched to the browser component, and then the flag is set directly.
                fBrowserComponent.dispatchEvent(new FocusEvent(e.getComponent(),
                                                                     FocusEvent.FOCUS_GAINED));
                focusChanged(true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void ancestorAdded(AncestorEvent event) {
        fWindowListener.updateWindow();
    }

    /**
     * {@inheritDoc}
     */
    public void ancestorRemoved(AncestorEvent event) {
        fWindowListener.updateWindow();
    }

    /**
     * {@inheritDoc}
     */
    public void ancestorMoved(AncestorEvent event) {
        // Not used
    }

    private class FocusTrackerWindowListener extends WindowAdapter {

        private Window iBrowserWindow;

        private void updateWindow() {
            // windowForComponent returns null when the component is not in a window, which leaves
            // no window listener registered.
            Window newWindow = SwingUtilities.windowForComponent(fBrowserComponent);
            // When the window changes, the listener is removed from the old window before being
            // added to the new one, so it is never registered twice.
            if (iBrowserWindow != null && !iBrowserWindow.equals(newWindow)) {
                remove();
            }
            if (newWindow != null && !newWindow.equals(iBrowserWindow)) {
                newWindow.addWindowListener(this);
            }
            iBrowserWindow = newWindow;
        }

        private void remove() {
            if (iBrowserWindow != null) {
                iBrowserWindow.removeWindowListener(this);
                iBrowserWindow = null;
            }
        }

        public void windowDeactivated(final WindowEvent e) {

            // Clearing the flag here also removes this window listener, through
            // handleNativeFocusLost.
            if (hasFocus()) {
                // Update the FocusTracker's focus state
                focusChanged(false);
            }
        }
    }

    public void addFocusChangeListener(HtmlDataListener<Boolean> focusChangeListener) {
        // Listeners are kept and notified in the order they were added; adding the same listener
        // twice makes it notified twice.
        fFocusChangeListeners.add(focusChangeListener);
    }

    protected MouseListener getMouseListener() {
        return fFocusTrackerMouseListener;
    }

    protected WindowListener getWindowListener() {
        return fWindowListener;
    }
}
