/*
 * Stores selected text on a context menu as a client property and reads it back for actions fired
 * from that menu's items, asking the HTML component for the selection when no stored text is
 * found.
 */
package com.mathworks.html;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class SelectedTextUtils
{
    private static final String SELECTED_TEXT_MENU_PROPERTY = "HtmlPanel.SelectedText";

    private SelectedTextUtils()
    {
        // No-op utility class
    }

    /**
     * The listener is called at once with stored menu text; otherwise the panel is asked and
     * delivers the text through the same listener.
     */
    public static void getSelectedTextForEvent(ActionEvent event, HtmlComponent panel, HtmlDataListener<String> listener)
    {
        String selectedText = getSelectedTextFromEvent(event);
        if (selectedText != null)
        {
            listener.dataRetrieved(selectedText);
        }
        else
        {
            panel.getSelectedText(listener);
        }
    }

    public static void setSelectedTextForContextMenu(final JPopupMenu contextMenu, final String selectedText)
    {
        // Null text is stored as an empty string, so a menu that was set always yields non-null
        // text.
        contextMenu.putClientProperty(SELECTED_TEXT_MENU_PROPERTY, correctSelectedTextWhitespace(selectedText));
    }

    public static String getSelectedTextFromContextMenu(final JPopupMenu contextMenu)
    {
        final Object property = contextMenu.getClientProperty(SELECTED_TEXT_MENU_PROPERTY);
        return property == null ? null : property.toString();
    }

    private static String getSelectedTextFromEvent(ActionEvent event)
    {
        String selectedText = null;

        final Object eventSource = event.getSource();
        if (eventSource != null)
        {
            if (eventSource instanceof JComponent)
            {
                final JPopupMenu contextMenu = findPopupMenu((JComponent) eventSource);
                if (contextMenu != null)
                {
                    selectedText = getSelectedTextFromContextMenu(contextMenu);
                }
            }
        }

        return selectedText;
    }

    private static JPopupMenu findPopupMenu(JComponent component)
    {
        // Returns null when the component has no enclosing popup menu, such as a toolbar button.
        return (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, component);
    }

    public static String correctSelectedTextWhitespace(final String text)
    {
        if (text == null)
        {
            return "";
        }

        // Non-breaking spaces become ordinary spaces.
        return text.replace('\u00A0', ' ');
    }
}
