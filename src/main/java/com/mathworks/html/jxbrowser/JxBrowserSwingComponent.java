package com.mathworks.html.jxbrowser;

import com.mathworks.html.ZoomMouseListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Root Swing integration component for interfacing with JxBrowser. Contains and manages a single browser
 * instance.
 */
public class JxBrowserSwingComponent extends JPanel
{
    private final BrowserHolder fBrowser;
    private final Component fBrowserComponent;
    private final Component fFocusComponent;
    private JxBrowserFocusManager fFocusManager;
    private JxBrowserZoomHandler fJxBrowserZoomHandler;

    /**
     * Constructs a panel for a Swing-JxBrowser integration, using the first focus-tracking
     * component found for the browser.
     *
     * @param browser JxBrowser instance.
     */
    public JxBrowserSwingComponent(final BrowserHolder browser) {
        //Assume we have just one browser.
        this(browser, FocusTracker.findComponentsForFocusTracking(browser).get(0));
    }

    /**
     * Constructs a panel for a Swing-JxBrowser integration.
     *
     * @param browser JxBrowser instance.
     * @param focusComponent Component to use when piping JxBrowser's focus.
     */
    public JxBrowserSwingComponent(final BrowserHolder browser, final Component focusComponent) {
        super(new BorderLayout());
        fBrowser = browser;
        fBrowserComponent = browser.getComponent();
        fFocusComponent = focusComponent;
    }

    /**
     * Removes only the focus manager; it does nothing if initialize was never called.
     */
    void dispose() {
        if (fFocusManager != null) {
            fFocusManager.remove();
        }
    }

    /**
     * Retrieves the JxBrowser instance administered by this component.
     *
     * @return browser instance
     */
    public BrowserHolder getBrowser() {
        return fBrowser;
    }

    /**
     * Must run once before the zoom handler is used; until then getJxBrowserZoomHandler and
     * getFocusManager return null.
     */
    void initialize() {
        fFocusManager = new JxBrowserFocusManager(this);
        fFocusManager.install();

        JxBrowserMouseAdapter.install(this);
        fJxBrowserZoomHandler = new JxBrowserZoomHandler(fBrowser);
        addKeyListener(fJxBrowserZoomHandler);
        fBrowser.getComponent().addKeyListener(new JxBrowserKeyAdapter(this));
        fBrowser.getComponent().addMouseWheelListener(new ZoomMouseListener(fJxBrowserZoomHandler.getZoomActionGroup()));
    }

    /**
     * Return the Component used between JxBrowser and the rest of Swing to manage focus.
     * @return the Component proxied.
     */
    Component getFocusComponent() {
        return fFocusComponent;
    }

    /**
     * Return the JxBrowserFocusManager used to manage focus for this panel.
     * @return the JxBrowserFocusManager for this panel.
     */
    JxBrowserFocusManager getFocusManager() {
        return fFocusManager;
    }

    @Override
    public void addNotify() {
        // The native browser component is added only while this panel is displayable and removed
        // again on removeNotify. The isAncestorOf checks keep repeated calls from adding it twice.
        addBrowserComponent();
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        removeBrowserComponent();
        super.removeNotify();
    }

    void addBrowserComponent() {
        if (!isAncestorOf(fBrowserComponent)) {
            add(fBrowserComponent, BorderLayout.CENTER);
        }
    }

    private void removeBrowserComponent() {
        if (isAncestorOf(fBrowserComponent)) {
            remove(fBrowserComponent);
        }
    }

    @Override
    public void processKeyEvent(final KeyEvent e) {
        super.processKeyEvent(e);
    }

    @Override
    protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
        if (acceptForKeyBindings(e)) {
            return super.processKeyBinding(ks, e, condition, pressed);
        }
        // Rejected events are reported as consumed, so parent components never process their key
        // bindings.
        return true;
    }

    private static boolean acceptForKeyBindings(final KeyEvent e) {
        /*
         * On Linux, cloned key events are kept away from the key bindings;
         * on other platforms, only cloned key events reach them.
         */
        return isClonedKeyEvent(e) != SystemUtils.isLinux();
    }

    private static boolean isClonedKeyEvent(final KeyEvent e) {
        return e instanceof JxBrowserKeyEvent;
    }

    JxBrowserZoomHandler getJxBrowserZoomHandler() {
        return fJxBrowserZoomHandler;
    }
}
