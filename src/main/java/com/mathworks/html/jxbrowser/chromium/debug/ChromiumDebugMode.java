package com.mathworks.html.jxbrowser.chromium.debug;

import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

/**
 * Sets how (if at all) Chromium debugging is supported.
 */
public enum ChromiumDebugMode {

    /**
     * Disabled
     */
    DISABLED(new DefaultDebugListener()),
    /**
     * Opens a debug window
     */
    DEBUG_WINDOW(new DebugWindowListener()),
    /**
     * Notifies the listener when a new browser has been created so that the
     * listener can open its own debugging window. 
     */
    NOTIFY_LISTENER(new DefaultDebugListener());
    
    /**
     * Mode and port are static and shared by every browser in the process.
     */
    private static ChromiumDebugMode sCurrentMode = DISABLED;
    /**
     * Defaults to 0, so isDebuggingEnabled stays false until a positive port is set, whatever the
     * mode.
     */
    private static int sPort;
    
    /**
     * Not final, because useListener replaces NOTIFY_LISTENER's listener. The change affects the
     * single shared enum constant.
     */
    private HtmlDataListener<ChromiumDebugSettings> fListener; 
    
    private ChromiumDebugMode(final HtmlDataListener<ChromiumDebugSettings> iListener) {
        fListener = iListener;
    }
    
    /**
     * Disables Chromium debugging
     */
    public synchronized static void disable() {
        sCurrentMode = DISABLED;
    }
    
    /**
     * Switches to NOTIFY_LISTENER mode. The passed listener will be
     * triggered when a new browser is created so that it can display
     * debugging windows if desired.
     * 
     * <p>
     * 
     * When null is passed an internal listener that does nothing is used.
     * 
     * @param iChromiumDebugListener A HtmlDataListener that will be passed debugging settings
     * for newly created browsers. Can be null.
     */
    public synchronized static void useListener(final HtmlDataListener<ChromiumDebugSettings> iChromiumDebugListener) {
        NOTIFY_LISTENER.setListener(iChromiumDebugListener == null ? new DefaultDebugListener() : iChromiumDebugListener);
        setDebugMode(NOTIFY_LISTENER);
    }
    
    /**
     * Switches to NOTIFY_LISTENER mode and sets the debug port. The passed
     * listener will be triggered when a new browser is created so that it
     * can display debugging windows if desired.
     * 
     * <p>
     * 
     * When null is passed an internal listener that does nothing is used.
     * 
     * @param iChromiumDebugListener A HtmlDataListener that will be passed debugging settings
     * for newly created browsers. Can be null.
     * @param iPort The next port to use for debugging
     */
    public static void useListener(final HtmlDataListener<ChromiumDebugSettings> iChromiumDebugListener,
                                   final int iPort) {
        // The two calls each take the lock on their own, so another thread can observe the new
        // mode before the port has been set.
        useListener(iChromiumDebugListener);
        setDebugPort(iPort);
    }
    
    /**
     * Switches to DEBUG_WINDOW mode, in which a debug window is
     * automatically opened when a new browser is created.
     */
    public static void useDebugWindow() {
        setDebugMode(DEBUG_WINDOW);
    }
    
    /**
     * Switches to DEBUG_WINDOW mode, in which a debug window is
     * automatically opened when a new browser is created, and sets
     * the debug port.
     * 
     * @param iPort The next port to use for debugging.
     */
    public static void useDebugWindow(final int iPort) {
        useDebugWindow();
        setDebugPort(iPort);
    }
    
    /**
     * Sets the debug mode of Chromium.
     * 
     * @param iChromiumDebugMode The ChromiumDebugMode to use. Providing a null value 
     * is equivalent to specifying DISABLED
     * @see ChromiumDebugMode
     */
    public synchronized static void setDebugMode(final ChromiumDebugMode iChromiumDebugMode) {
        sCurrentMode = iChromiumDebugMode == null ? DISABLED : iChromiumDebugMode;
    }
    
    /**
     * Sets the debug mode and the port of Chromium.
     * 
     * @param iChromiumDebugMode The ChromiumDebugMode to use. Providing a null value 
     * is equivalent to specifying DISABLED
     * @param iPort The next port to use.
     * @see ChromiumDebugMode
     */
    public synchronized static void setDebugMode(final ChromiumDebugMode iChromiumDebugMode,
                                                 final int iPort) {
        setDebugMode(iChromiumDebugMode);
        setDebugPort(iPort);
    }
    
    /**
     * Sets the debug port of Chromium. Debugging is only enabled
     * while the port is positive.
     * 
     * @param iPort The next port to use.
     */
    public synchronized static void setDebugPort(final int iPort) {
        sPort = iPort;
    }
    
    /**
     * @return The current ChromiumDebugMode
     * @see ChromiumDebugMode
     */
    public synchronized static ChromiumDebugMode getDebugMode() {
        return sCurrentMode;
    }
    
    /**
     * @return The next debugging port. This increments each call. 
     */
    public synchronized static int getNextDebugPort() {
        // Post-increment returns the current port and moves on, so every new browser gets its own
        // port: 9222, then 9223, and so on.
        return sPort++;
    }
    
    /**
     * @return Whether or not remote debugging is enabled for any new
     * browsers that are created
     */
    public synchronized static boolean isDebuggingEnabled() {
        // Both conditions are needed; a mode other than DISABLED with port 0 or a negative port
        // still counts as disabled.
        return sCurrentMode != DISABLED && sPort > 0;
    }
    
    /**
     * Passes the debugging settings for a new browser
     * to the currently chosen debugging mode.
     * 
     * @param iBrowserView The BrowserView being created
     * @param iPort The debugging port used
     */
    public static void browserCreated(final BrowserView iBrowserView,
                                      final int iPort) {
        // The mode is read once under the class lock and then dispatched. A mode change made
        // meanwhile does not affect this call.
        getDebugMode().onBrowserCreation(iBrowserView, iPort);
    }
    
    /**
     * This locks on the enum constant, not the class, so it serialises only with setListener on
     * the same constant.
     */
    private synchronized void onBrowserCreation(final BrowserView iBrowserView,
                                                final int iPort) {
        fListener.dataRetrieved(new ChromiumDebugSettings(iBrowserView, iPort));
    }
    
    /**
     * @param iPort The debugging port to use
     * @return The Chromium switch used to enable remote debugging
     */
    public static String getChromiumSwitch(final int iPort) {
        // Example: 9222 gives "--remote-debugging-port=9222".
        return String.format("--remote-debugging-port=%d", iPort);
    }

    private static class DefaultDebugListener implements HtmlDataListener<ChromiumDebugSettings> {
        @Override
        public void dataRetrieved(final ChromiumDebugSettings iDataObject) {
            // Do nothing
        }        
    }
    
    private static class DebugWindowListener implements HtmlDataListener<ChromiumDebugSettings> {
        @Override
        public void dataRetrieved(final ChromiumDebugSettings iDataObject) {
            DebugWindow.open(iDataObject.getBrowser());
        }        
    }

    private synchronized void setListener(HtmlDataListener<ChromiumDebugSettings> iListener) {
        fListener = iListener;
    }
}
