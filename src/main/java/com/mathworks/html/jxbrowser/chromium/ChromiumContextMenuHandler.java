package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.ContextMenuTargetData;
import com.mathworks.html.HtmlPanelContextMenuHandler;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.ContextMenuHandler;
import com.teamdev.jxbrowser.chromium.ContextMenuParams;

import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * A bridge between HtmlPanel context menus and Chromium context menus. Pops up and sends a
 * HtmlPanel context menu.
 */
class ChromiumContextMenuHandler implements ContextMenuHandler {

    private final HtmlPanelContextMenuHandler fHtmlPanelHandler;

    ChromiumContextMenuHandler(HtmlPanelContextMenuHandler contextMenuHandler) {
        fHtmlPanelHandler = contextMenuHandler;
    }

    public void showContextMenu(final ContextMenuParams params) {
        // Chromium calls this off the event dispatch thread, so the Swing menu is shown later on
        // the EDT.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Point location = params.getLocation();
                fHtmlPanelHandler.showContextMenu(location.x, location.y,
                        convertMenuParams(params));
            }
        });
    }

    /**
     * Converts JxBrowser menu parameters to our bundled-together data.
     *
     * @param params the menu parameters.
     * @return the converted data.
     */
    private static ContextMenuTargetData convertMenuParams(ContextMenuParams params) {
        String linkUrl = params.getLinkURL();
        // Without a link, or with a link that cannot be parsed, the target URL is null.
        Url url = (linkUrl == null)? null : Url.parseSilently(linkUrl);
        String selectedText = params.getSelectionText();
        return new ContextMenuTargetData(url, selectedText);
    }
}
