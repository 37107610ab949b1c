/*
 * Shows the right-click menu for an HtmlPanel. The panel's current context menu builder turns the
 * panel's actions and the clicked target into a popup. The popup is shown over the panel's
 * component at the given point.
 */
package com.mathworks.html;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class HtmlPanelContextMenuHandler {

    private final HtmlPanel fHtmlPanel;

    public HtmlPanelContextMenuHandler(HtmlPanel panel) {
        fHtmlPanel = panel;
    }

    public JPopupMenu showContextMenu(int x, int y, ContextMenuTargetData targetData) {
        assert SwingUtilities.isEventDispatchThread() : "Context menu should be shown on the Event Dispatch Thread";

        final HtmlContextMenuBuilder contextMenuBuilder = fHtmlPanel.getContextMenuBuilder();
        // A null builder or a null menu means no popup is shown, and null is returned.
        if (contextMenuBuilder != null) {
            final JPopupMenu menu = contextMenuBuilder.buildContextMenu(fHtmlPanel.getActions(), targetData);
            if (menu != null) {
                showMenu(menu, x, y);
                return menu;
            }
        }

        return null;
    }

   /**
    * Protected so that subclasses can change how the menu is displayed; x and y are taken relative
    * to the panel's component.
    */
   protected void showMenu(JPopupMenu menu, int x, int y) {
        menu.show(fHtmlPanel.getComponent(), x, y);
    }
}
