package com.mathworks.html;

import javax.swing.JPopupMenu;

/**
 * Responsible for constructing the context menu to be displayed on a
 * right-click in the browser.
 * 
 * @param <T>
 *            the type of object the menu builder builds upon
 */
public interface HtmlContextMenuBuilder<T extends HtmlActions> {

    /**
     * Builds the context menu from the given actions for the given target.
     */
    JPopupMenu buildContextMenu(T actions, ContextMenuTargetData targetData);

}
