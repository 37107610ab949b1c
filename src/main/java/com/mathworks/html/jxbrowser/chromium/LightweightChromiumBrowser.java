/*
 * Wraps one BrowserView, created in the constructor, as a LightweightBrowser. It loads URLs, runs
 * scripts without returning results, and can optionally add mouse-wheel and keyboard zoom. Any
 * construction failure is reported as a BrowserCreationException with the instantiation reason.
 * Disposal consults ActiveBrowserRegistry and disposes the browser only while the registry reports
 * it active, deactivating it first. A static resource directory is also kept here, set through the
 * public setter.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.Url;
import com.mathworks.html.ZoomMouseListener;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class LightweightChromiumBrowser implements LightweightBrowser {
    /**
     * Shared by all instances. It is null until setResourceDirectory is called and can be read
     * only within the package.
     */
    private static File sResourceDirectory = null;
    private BrowserView fBrowserView;

    public LightweightChromiumBrowser() throws BrowserCreationException {
        try {
            fBrowserView = BrowserViewBuilder.createBrowser(true);
        } catch (Throwable e) {
            throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, e);
        }
    }

    public void resetZoomLevel() {
        // Sets the zoom level back to 0.0, the browser's default level.
        fBrowserView.getBrowser().setZoomLevel(0.0);
    }

    public void addZoom() {
        // Each call builds a new zoom group and adds another wheel listener. The key bindings
        // below are overwritten with the new group's actions.
        ZoomActionGroup zoomActionGroup = new ZoomActionGroup(fBrowserView.getBrowser());
        fBrowserView.addMouseWheelListener(new ZoomMouseListener(zoomActionGroup));
        // This input map fires while focus is anywhere inside the view, not only on the view
        // itself.
        InputMap inputMap = fBrowserView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = fBrowserView.getActionMap();

        // Command on macOS, Control elsewhere.
        int modifier = (Environment.isMac() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK);
        KeyStroke zoomInStroke = KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, modifier);
        // Three strokes map to zoom in: modifier with '=', modifier with Shift and '=' (which
        // types '+' on a US layout), and modifier with VK_PLUS for keyboards that report that key
        // code.
        KeyStroke zoomInStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, modifier | InputEvent.SHIFT_DOWN_MASK);
        KeyStroke zoomInStroke3 = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, modifier);
        final String zoomInAction = "lightweightbrowser.action.zoomin";
        inputMap.put(zoomInStroke, zoomInAction);
        inputMap.put(zoomInStroke2, zoomInAction);
        inputMap.put(zoomInStroke3, zoomInAction);
        actionMap.put(zoomInAction, zoomActionGroup.getZoomInAction());

        KeyStroke zoomOutStroke = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, modifier);
        final String zoomOutAction = "lightweightbrowser.action.zoomout";
        inputMap.put(zoomOutStroke, zoomOutAction);
        actionMap.put(zoomOutAction, zoomActionGroup.getZoomOutAction());
    }

    public Component getComponent() {
        return fBrowserView;
    }

    public void load(final String aUrl) {
        getBrowser().loadURL(aUrl);
    }

    public void executeScript(String aScript) {
        getBrowser().executeJavaScript(aScript);
    }

    public void load(final Url aUrl) {
        // A null Url throws NullPointerException here.
        load(aUrl.toString());
    }

    public void dispose() {
        final Browser browser = getBrowser();
        // Only an active browser is deactivated and then disposed; otherwise the call does
        // nothing. The view itself is not disposed.
        if (ActiveBrowserRegistry.isActive(browser)) {
            ActiveBrowserRegistry.deactivate(browser);
            browser.dispose();
        }
    }

    private Browser getBrowser() {
        return fBrowserView.getBrowser();
    }

    public static void setResourceDirectory(File resourceDir) {
        sResourceDirectory = resourceDir;
    }

    static File getResourceDirectory() {
        return sResourceDirectory;
    }
}
