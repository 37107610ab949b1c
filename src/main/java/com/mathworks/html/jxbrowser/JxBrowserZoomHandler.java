/*
 * Keeps a zoom percentage that starts at 100 and moves in steps of 10. It changes when the user
 * presses control (meta on Safari) with a plus, equals or minus key, or when one of the two zoom
 * actions runs. Each change is handed to the browser holder's invokeLater as a ZoomRunnable.
 * Mozilla and IE engines receive the new percentage directly, while Safari only nudges its default
 * font size one point in the direction of the change. The keyboard path and the action path share
 * fZoomValue, and the actions are built lazily into one group labelled from the resource bundle.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlActionGroup;
import com.teamdev.jxbrowser.ie.IEBrowser;
import com.teamdev.jxbrowser.mozilla.MozillaBrowser;
import com.teamdev.jxbrowser.safari.SafariBrowser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

//Zoom handling.
class JxBrowserZoomHandler extends KeyAdapter {
    private final BrowserHolder fBrowser;
    private final ResourceBundle fResBundle = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
    /**
     * Shared zoom percentage; it only ever changes by 10 from 100, and zoomOut stops at 10, so it
     * never goes below 10 and has no upper limit.
     */
    private int fZoomValue = 100;
    /**
     * Null until getZoomActionGroup is first called, then reused.
     */
    private HtmlActionGroup fZoomActionGroup;
    
    JxBrowserZoomHandler(final BrowserHolder browser) {
        fBrowser = browser;
    }
    
    //*****************************************************************
    //Keyboard handling
    //*****************************************************************
    @Override
    public void keyPressed(final KeyEvent kev) {
        // Key presses without the modifier are ignored.
        if (isControlDown(kev)) {
            final int keyCode = kev.getKeyCode();
            switch (keyCode) {
            case KeyEvent.VK_ADD:
            case KeyEvent.VK_EQUALS:
                zoomIn();
                break;
            case KeyEvent.VK_SUBTRACT:
            case KeyEvent.VK_MINUS:
                zoomOut();
                break;
            }
        }
    }
    
    private boolean isControlDown(final KeyEvent kev) {
        // Safari browsers use the meta modifier instead of control.
        return fBrowser.getType() == BrowserHolder.Type.Safari ? kev.isMetaDown() : kev.isControlDown();
    }
    
    private void zoomIn() {
        // The old value is kept so the Safari handler can tell whether this step was up or down.
        final int oldZoomValue = fZoomValue;
        fZoomValue += 10;
        fBrowser.invokeLater(new ZoomRunnable(oldZoomValue, fZoomValue));
    }
    
    private void zoomOut() {
        // Example: from 20 the value drops to 10; at 10 nothing changes and nothing is queued.
        if (fZoomValue > 10) {
            final int oldZoomValue = fZoomValue;
            fZoomValue -= 10;
            fBrowser.invokeLater(new ZoomRunnable(oldZoomValue, fZoomValue));
        }
    }
    
    /**
     * Carries the old and new percentages to whichever engine-specific handler the holder calls.
     */
    private static class ZoomRunnable implements BrowserAccessRunnable {
        private final int iOldZoomValue;
        private final int iNewZoomValue;
        
        private ZoomRunnable(final int oldZoomValue, final int newZoomValue) {
            iOldZoomValue = oldZoomValue;
            iNewZoomValue = newZoomValue;
        }
        
        public void handleMozillaBrowser(final MozillaBrowser mozilla) {
            mozilla.getConfigurable().setZoomValue(iNewZoomValue);
        }
        
        public void handleMozilla15Browser(final com.teamdev.jxbrowser.mozilla15.MozillaBrowser mozilla15) {
            mozilla15.getConfigurable().setZoomValue(iNewZoomValue);
        }
        
        public void handleIEBrowser(final IEBrowser ie) {
            ie.getConfigurable().setZoomValue(iNewZoomValue);
        }
        
        public void handleSafariBrowser(final SafariBrowser safari) {
            final Font defaultFont = safari.getConfigurable().getDefaultFont();
            final int oldSize = defaultFont.getSize();
            // Safari ignores the percentage itself; only the direction counts, so each step is
            // exactly one point.
            final int newSize = iNewZoomValue > iOldZoomValue ? oldSize + 1 : oldSize - 1;
            // Steps that would leave the SafariConfig font range are skipped, while fZoomValue in
            // the handler has already moved.
            if (newSize >= SafariConfig.MIN_DEFAULT_FONT_SIZE && newSize <= SafariConfig.MAX_DEFAULT_FONT_SIZE) {
                // The new font keeps the family name but is always plain style.
                final Font newFont = new Font(defaultFont.getName(), Font.PLAIN, newSize);
                safari.getConfigurable().setDefaultFont(newFont);
            }
        }
    }

    HtmlActionGroup getZoomActionGroup() {
        // Created on the first request; later calls return the same group.
        if (fZoomActionGroup == null) {
            fZoomActionGroup = createZoomActionGroup();
        }
        
        return fZoomActionGroup;
    }
        
    private HtmlActionGroup createZoomActionGroup() {
        final Map<String, Action> zoomActions = createZoomActions();
        return new HtmlActionGroup("ZoomActions", zoomActions);
    }
    
    private Map<String, Action> createZoomActions() {
        final Map<String, Action> actions = new HashMap<String, Action>();
        
        // Labels come from keys such as "action.label.zoomin".
        final ZoomInAction zoomIn = new ZoomInAction(getLabel("ZoomIn"));
        final ZoomOutAction zoomOut = new ZoomOutAction(getLabel("ZoomOut"));
        actions.put("ZoomIn", zoomIn);
        actions.put("ZoomOut", zoomOut);
        
        return actions;
    }
    
    private String getLabel(final String shortName) {
        // Locale.ENGLISH keeps the lower-casing of the key independent of the default locale.
        return fResBundle.getString("action.label." + shortName.toLowerCase(Locale.ENGLISH));
    }
    
    private class ZoomInAction extends AbstractAction {
        private ZoomInAction(final String name) {
            super(name);
        }
        
        public void actionPerformed(final ActionEvent e) {
            zoomIn();
            // Gives focus back to the browser component after the action.
            fBrowser.getComponent().requestFocusInWindow();
        }
    }
    
    private class ZoomOutAction extends AbstractAction {
        private ZoomOutAction(final String name) {
            super(name);
        }
        
        public void actionPerformed(final ActionEvent e) {
            zoomOut();
            // Gives focus back to the browser component after the action.
            fBrowser.getComponent().requestFocusInWindow();
        }
    }    
}
