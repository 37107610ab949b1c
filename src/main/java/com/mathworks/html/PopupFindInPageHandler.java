/*
 * Shows the find panel as a Swing popup near the top-right corner of the HTML component and keeps
 * it placed as the component moves, resizes or is shown. showFindPanel builds the popup and then
 * registers two listeners on the component, each at most once; hideFindPanel hides the popup and
 * unregisters both, so the listeners are present only while the panel is meant to be visible. The
 * component listener rebuilds the popup in its new place, and the hierarchy listener opens or
 * closes find-in-page whenever the component's showing state flips.
 */
package com.mathworks.html;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

/**
 * Draws the FindPanel as a popup.
 */
class PopupFindInPageHandler extends FindPanelHandler
{
    private final HtmlComponent fHtmlComponent;
    /**
     * The popup on screen, or null when hidden; it is replaced on every reposition because a Swing
     * Popup cannot be moved.
     */
    private Popup fCurrentPopup;
    /**
     * Each listener is null while unregistered; the null checks keep it from being added twice.
     */
    private ComponentListener fComponentListener;
    private HierarchyListener fHierarchyListener;

    PopupFindInPageHandler(HtmlComponent view, FindPanel findPanel)
    {
        super(view, findPanel);
        fCurrentPopup = null;
        fHtmlComponent = view;
    }

    @Override
    public void showFindPanel()
    {
        showFindPopup();
        addListenersIfNecessary();
    }

    @Override
    public void hideFindPanel()
    {
        if (fCurrentPopup != null)
        {
            fCurrentPopup.hide();
            // Cleared so that showFindPopup has no stale popup to hide next time.
            fCurrentPopup = null;
        }
        removeListeners();
    }

    /**
     * Synchronized on this handler, as is removeListeners, so adding and removing the listener
     * fields cannot interleave.
     */
    private synchronized void addListenersIfNecessary()
    {
        // Repaint the popup when the html component has moved or changed size
        if (fComponentListener == null)
        {
            fComponentListener = new ComponentAdapter()
            {
                @Override
                public void componentResized(ComponentEvent componentEvent)
                {
                    showFindPopup();
                }

                @Override
                public void componentMoved(ComponentEvent componentEvent)
                {
                    showFindPopup();
                }

                @Override
                public void componentShown(ComponentEvent e)
                {
                    showFindPopup();
                }
            };
            fHtmlComponent.getComponent().addComponentListener(fComponentListener);
        }

        // Open or close the find panel when the html component is shown or hidden
        if (fHierarchyListener == null)
        {
            fHierarchyListener = new HierarchyListener()
            {
                public void hierarchyChanged(HierarchyEvent event)
                {
                    // Other hierarchy changes, such as a reparent that leaves visibility
                    // unchanged, fall through and are ignored.
                    long changeFlags = event.getChangeFlags();
                    // We only care about the SHOWING change, not other changes
                    if ((changeFlags & HierarchyEvent.SHOWING_CHANGED) != 0)
                    {
                        // Toggle later, once the hierarchy change has been processed.
                         SwingUtilities.invokeLater(new Runnable()
                         {
                            public void run()
                            {
                                toggleFind();
                            }
                        });
                    }
                }
            };
            fHtmlComponent.getComponent().addHierarchyListener(fHierarchyListener);
        }
    }

    private synchronized void removeListeners()
    {
        if (fComponentListener != null)
        {
            fHtmlComponent.getComponent().removeComponentListener(fComponentListener);
            fComponentListener = null;
        }

        if (fHierarchyListener != null)
        {
            fHtmlComponent.getComponent().removeHierarchyListener(fHierarchyListener);
            fHierarchyListener = null;
        }
    }

    /**
     * Any existing popup is hidden before a new one is made at the current position. The HTML
     * component must be showing on screen, since getLocationOnScreen throws
     * IllegalComponentStateException otherwise.
     */
    private void showFindPopup()
    {
        if (fCurrentPopup != null)
        {
            fCurrentPopup.hide();
        }

        final Component htmlComponent = fHtmlComponent.getComponent();
        Component findPanel = this.getFindPanel().getComponent();
        JPanel panel = new JPanel();
        panel.add(findPanel);
        // The border covers the left, right and bottom only, so the panel appears to hang from the
        // component's top edge.
        panel.setBorder(new MatteBorder(0, 1, 1, 1, Color.GRAY));
        Point location = htmlComponent.getLocationOnScreen();
        Dimension size = panel.getPreferredSize();
        // Right-aligns the panel with a 20-pixel gap: a component at screen x 100 and 800 wide,
        // with a 300-pixel panel, gives x = 100 + 800 - 300 - 20 = 580; y is the component's top.
        int x = location.x + htmlComponent.getWidth() - size.width - 20;
        fCurrentPopup =
            PopupFactory.getSharedInstance().getPopup(htmlComponent, panel, x, location.y);
        fCurrentPopup.show();
    }

    private void toggleFind()
    {
        final Component htmlComponent = fHtmlComponent.getComponent();
        // Reads the showing state when the queued task runs, not when the event fired, so the last
        // state wins.
        if (htmlComponent.isShowing())
        {
            openFindInPage();
        }
        else
        {
            closeFindInPage();
        }
    }

    /**
     * Gives subclasses the component the popup is anchored to.
     */
    protected final HtmlComponent getHtmlComponent()
    {
        return fHtmlComponent;
    }
}
