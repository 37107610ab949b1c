package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlComponentIdentifier;
import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.BrowserType;

import java.awt.Component;

/**
 * Objects implementing this interface will hold a JxBrowser browser, which is created on
 * the browser thread, and will provide convenience methods for interacting with the
 * browser in certain ways.
 * <p>
 * The convenience methods run a <code>BrowserAccessRunnable</code> or
 * <code>BrowserAccessCallable</code>, which has one type-safe method per browser type,
 * so the browser reference need not be cast.
 */
public interface BrowserHolder {

    /**
     * Ties each setting name to a JxBrowser type; the name also forms the persisted unique id.
     */
    public static enum Type implements HtmlComponentIdentifier {
        Mozilla(BrowserType.Mozilla),
        Mozilla15(BrowserType.Mozilla15),
        IE(BrowserType.IE),
        Safari(BrowserType.Safari);

        private final BrowserType iBrowserType;

        private Type(BrowserType iBrowserType) {
            this.iBrowserType = iBrowserType;
        }

        BrowserType getBrowserType() {
            return iBrowserType;
        }

        /**
         * Returns null for an unknown type when assertions are off.
         */
        static Type fromBrowserType(BrowserType browserType) {
            for (Type type : Type.values()) {
                if (type.getBrowserType().equals(browserType)) {
                    return type;
                }
            }
            assert false : "Unexpected browser type: " + browserType.getName();
            return null;
        }

        @Override
        public String getUniqueId() {
            // For example, Safari gives "JxBrowser_3_Safari".
            return "JxBrowser_3_" + toString();
        }

        @Override
        public boolean isSupported() {
            //
            // Add additional OS-level checks to the JxB-support check
            //
            switch (this) {
                case Mozilla:
                    // Mozilla is supported only on Linux, and IE only on 64-bit systems.
                    if (!SystemUtils.isLinux()) {
                        return false;
                    }
                    break;
                case IE:
                    if (!SystemUtils.is64Bit()) {
                        return false;
                    }
                    break;
            }
            //
            // Otherwise, let JxBrowser determine whether it's acceptable
            //
            return iBrowserType.isSupported();
        }

        @Override
        public boolean beforeSetAsDefault() {
            // Saved as default only if supported and the settings update succeeds.
            return isSupported() && JxBrowserSettings.setDefaultBrowserType(this);
        }
    }

    Type getType();

    Component getComponent();

    boolean isDisposed();

    /**
     * Execute the provided runnable on the internal browser thread immediately.
     */
    public void invokeNow(BrowserTypeRunnable browserVisitor);

    /**
     * Invokes the provided callable on the internal browser thread immediately and returns
     * its value.
     */
    <T> T invokeNow(BrowserTypeCallable<T> callable);

    /**
     * Broadcast the provided runnable, to be executed on the browser thread.
     */
    void invokeLater(BrowserAccessRunnable browserAccessRunnable);

    /**
     * Broadcast the provided callable, to be executed on the browser thread, and finally
     * notify an HtmlDataListener of the result with the specified type.
     */
    <V> void invokeLaterAndNotify(BrowserAccessCallable<V> callable, HtmlDataListener<V> htmlDataListener, V error);

    /**
     * Broadcast the provided runnable, to be executed on the browser thread.  Wait until completed.
     */
    void invokeAndWait(BrowserAccessRunnable browserAccessRunnable);

    /**
     * Broadcast the provided callable, to be executed on the browser thread, which returns
     * a value of the specified type.  If an exception or error occurs, return the error
     * parameter provided.
     */
    <V> V invokeAndReturn(BrowserAccessCallable<V> callable, V error);

    /**
     * actualDisposer is the final cleanup to run once the browser is disposed.
     */
    void disposeBrowser(Runnable actualDisposer, boolean waitForDispose);
}
