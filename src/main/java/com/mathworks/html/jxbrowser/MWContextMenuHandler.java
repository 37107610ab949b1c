/*
 * Shows the application's context menu for a right-click in the embedded browser. showContextMenu
 * looks for a link on the browser queue, then asks the panel for the selected text, and finally,
 * on the Swing thread, passes both to the HtmlPanelContextMenuHandler, which builds and shows the
 * popup. Links are searched on the clicked node and up to two ancestors, hrefs starting with
 * matlab: or javascript: or ending in # are skipped, and hrefs that need correcting are resolved
 * against the current location. On Linux one shared listener hides the popup when the browser is
 * clicked or loses focus after having had it.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserQueue;
import com.mathworks.html.ContextMenuTargetData;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlPanelContextMenuHandler;
import com.mathworks.html.HtmlUtils;
import com.mathworks.html.RelativeUrlBuilder;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.ContextMenuHandler;
import com.teamdev.jxbrowser.events.ContextMenuEvent;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MWContextMenuHandler implements ContextMenuHandler {
    private final JxBrowserPanel fBrowserPanel;
    private final HtmlPanelContextMenuHandler fMenuHandler;
    /**
     * Null unless running on Linux with a browser component; otherwise it tracks the popup
     * currently shown.
     */
    private final CloseContextMenuListener fCloseContextMenuListener;

    public MWContextMenuHandler(final HtmlPanelContextMenuHandler menuHandler, final JxBrowserPanel browserPanel) {
        fBrowserPanel = browserPanel;
        fMenuHandler = menuHandler;
        //On Linux only, listeners will try to close a context menu if it's focus is lost with some action in the browser.
        CloseContextMenuListener closeContextMenuListener = null;
        final JxBrowserSwingComponent browserComponent = browserPanel.getComponent();
        if (browserComponent != null && SystemUtils.isLinux()) {
            closeContextMenuListener = new CloseContextMenuListener();
            browserComponent.addMouseListener(closeContextMenuListener);
            final JxBrowserFocusManager focusManager = browserComponent.getFocusManager();
            if (focusManager != null) {
                focusManager.addFocusChangeListener(closeContextMenuListener);
            }
        }
        fCloseContextMenuListener = closeContextMenuListener;
    }

    public void showContextMenu(final ContextMenuEvent event) {
        final TargetUrlCallable callable = new TargetUrlCallable(event.getLocation(), event.getTarget());
        // The same object does the link search on the browser queue and, as listener, receives its
        // result to continue the chain.
        BrowserQueue.invokeLaterAndNotify(callable, callable);
    }

    private class TargetUrlCallable implements Callable<Url>, HtmlDataListener<Url> {
        private final Point iPoint;
        private final Node iTarget;

        private TargetUrlCallable(final Point point, final Node target) {
            iPoint = point;
            iTarget = target;
        }

        public Url call() throws Exception {
            return getHrefFromTarget();
        }

        /**
         * url is null when no usable link was found; the menu is still shown, with a null target
         * URL.
         */
        public void dataRetrieved(final Url url) {
            final SelectedTextListener htmlDataListener = new SelectedTextListener(iPoint, url);
            fBrowserPanel.getSelectedText(htmlDataListener);
        }

        private Url getHrefFromTarget() {
            Node target = iTarget;
            int i = 0;
            // Example: a text node inside a b element inside an a element is checked first, then
            // the b element, then the a element that carries the href.
            while (i < 3) {//Search the target and up to 2 of its parents for the link.
                if (target.hasAttributes()) {
                    final NamedNodeMap nodeMap = target.getAttributes();
                    if (nodeMap != null) {
                        final Node href = nodeMap.getNamedItem("href");
                        if (href != null) {
                            final String hrefValue = href.getNodeValue();
                            if (hrefValue != null && !isInvalidHref(hrefValue)) {
                                return correctUrl(hrefValue);
                            }
                        }
                    }
                }
                target = target.getParentNode();
                // The search stops early at a node with no parent.
                if (target == null) {
                    break;
                }
                i++;
            }
            return null;
        }

        private boolean isInvalidHref(final String href) {
            // The "#" test rejects both a bare "#" and hrefs such as "page.html#".
            return href.startsWith("matlab:") || href.startsWith("javascript:") || href.endsWith("#");
        }
    }

    private class SelectedTextListener implements HtmlDataListener<String> {
        private final Point iPoint;
        private final Url iTargetUrl;

        private SelectedTextListener(final Point p, final Url targetUrl) {
            iPoint = p;
            iTargetUrl = targetUrl;
        }

        public void dataRetrieved(final String selectedText) {
            // The popup is built and shown on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final ContextMenuTargetData targetData = new ContextMenuTargetData(iTargetUrl, selectedText);
                    final JPopupMenu menu = fMenuHandler.showContextMenu(iPoint.x, iPoint.y, targetData);
                    if (fCloseContextMenuListener != null) {
                        // Registering the new menu also hides any menu shown before it.
                        fCloseContextMenuListener.setPopupMenu(menu);
                    }
                }
            });
        }
    }
    
    private static class CloseContextMenuListener extends MouseAdapter implements HtmlDataListener<Boolean> {
        private JPopupMenu iMenu;
        /**
         * Set only when the focus manager reports focus while a menu is open; the next report of
         * lost focus then closes the menu.
         */
        private boolean iCloseMenuOnFocusLoss = false;
        private void setPopupMenu(final JPopupMenu menu) {
            if (menu != null) {
                // The new menu requests focus before the old one is hidden.
                menu.requestFocusInWindow();
            }
            if (iMenu != null) {
                iMenu.setVisible(false);
            }
            iCloseMenuOnFocusLoss = false;
            iMenu = menu;
        }
        
        public void dataRetrieved(final Boolean focused) {
            // Closing happens on the Swing thread and is skipped if the menu itself has taken
            // focus by then.
            if (!focused && iCloseMenuOnFocusLoss) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (iMenu != null && !iMenu.hasFocus()) {
                            setPopupMenu(null);
                        }
                    }
                });
            } else {
                // Any other report re-arms or clears the flag: true with an open menu arms it,
                // anything else clears it.
                iCloseMenuOnFocusLoss = focused && iMenu != null;
            }
        }
        
        public void mousePressed(final MouseEvent e) {
            // Any mouse press in the browser component hides the popup.
            setPopupMenu(null);
        }
    }

    private HtmlPanelContextMenuHandler getMenuHandler() {
        return fMenuHandler;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof MWContextMenuHandler) {
            final MWContextMenuHandler handler = (MWContextMenuHandler) obj;
            // Two handlers are equal when they wrap equal menu handlers, whatever panels they
            // belong to.
            return fMenuHandler.equals(handler.getMenuHandler());
        }
        return false;
    }

    private Url correctUrl(final String href) {
        // hrefs that need correcting are resolved against the page currently shown; all others are
        // parsed as they are.
        return (needsCorrection(href)) ? RelativeUrlBuilder.buildRelativeUrl(fBrowserPanel.getNavigator().getCurrentLocation(), href)
                                       : Url.parseSilently(href);
    }

    private static boolean needsCorrection(final String href) {
        // Only hrefs that HtmlUtils rejects and that name no existing file are candidates for
        // correction.
        if (!HtmlUtils.isValidUrl(href) && !new File(href).exists()) {
            //If the URL is truly invalid, correct it. Otherwise it might be a custom protocol URL.
            final Url url = Url.parseSilently(href);
            // Example: an href that fails both checks is resolved as relative unless it parses as
            // a custom protocol URL, which is left as it is.
            return url == null || url.getType() != Url.UrlType.CUSTOM_PROTOCOL;
        }
        return false;
    }
}
