package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.ProxyAuthenticationFailureHandler;
import com.mathworks.html.ProxyCredentials;
import com.mathworks.html.ProxySettings;
import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.CustomProxyConfig;
import com.teamdev.jxbrowser.chromium.DirectProxyConfig;
import com.teamdev.jxbrowser.chromium.HostPortPair;
import com.teamdev.jxbrowser.chromium.ProxyConfig;
import com.teamdev.jxbrowser.chromium.events.FrameLoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.Component;
import java.util.concurrent.CountDownLatch;

/**
 * Shared by all browsers: the component used as the parent of the login dialog, and whether stored
 * credentials are skipped in favour of a fresh prompt.
 */
public class ProxyHandler {
    private static Component sActiveBrowser = null;
    private static boolean sNeedsCredentials = false;
    
    private ProxyHandler() {}
    
    /**
     * With no proxy settings, connections go direct. Otherwise the same host and port serve all
     * three proxy entries, and "<local>" keeps host names without a dot off the proxy.
     */
    static ProxyConfig getProxyConfig() {
        final ProxySettings currentSettings = ProxySettings.getCurrentSettings();
        if (currentSettings == null) {
            return new DirectProxyConfig();
        }

        final HostPortPair hostPort = new HostPortPair(currentSettings.getHost(), currentSettings.getPort());
        return new CustomProxyConfig(hostPort, hostPort, hostPort, "<local>");
    }

    /**
     * Returns false, sending no credentials, when none can be obtained.
     */
    static boolean handleProxyAuthentication(AuthRequiredParams authRequiredParams) {
        try {
            final ProxyCredentials credentials = getCredentials();
            if (credentials == null) {
                return false;
            }
            authRequiredParams.setUsername(credentials.getUsername());
            authRequiredParams.setPassword(credentials.getPassword());
            return true;
        } finally {
            // If the authentication fails, we assume the credentials must have been incorrect
            // and so we need to get new credentials from the user next time.  However, if it
            // succeeds, we can continue to use the same credentials in the future 
            setNeedsCredentials(true);
        }
    }

    /**
     * Get the proxy credentials, possibly prompting the user for a new username and password.
     * @return The credentials, possibly obtained from the user, or null if unable to get them 
     */
    private static ProxyCredentials getCredentials() {
        // Once credentials have been sent, the user is always asked again until a document
        // finishes loading, rather than the stored ones being reused.
        if (sNeedsCredentials) {
            return askUserForCredentials();
        }
        
        final ProxySettings currentSettings = ProxySettings.getCurrentSettings();
        final ProxyCredentials credentials = currentSettings == null ? null : currentSettings.getCredentials();
        // Stored credentials are used first; the user is asked only when the settings hold none.
        return credentials == null ? askUserForCredentials() : credentials;
    }

    /**
     * Get new credentials from the user.
     * @return The credentials, or null if the user cancelled
     */
    private static ProxyCredentials askUserForCredentials() {
        // Use the failure handler to get new credentials from the user
        final ProxyAuthenticationFailureHandler authenticationFailureHandler = ProxySettings.getAuthenticationFailureHandler();
        if (authenticationFailureHandler != null) {
            try {
                return waitForCredentials(authenticationFailureHandler);
            } catch (InterruptedException e) {
                return null;
            }
        }
        // With no failure handler installed there is no way to prompt, so authentication is
        // declined.
        return null;
    }

    /**
     * Wait for the user to supply credentials by having the specified failure handler pop up
     * a dialog asking for them.  Note that this method must be synchronized so only one dialog
     * is ever showing at once.
     * 
     * @param authenticationFailureHandler The handler used to get the credentials
     * @return The credentials, or null if the user cancels
     * @throws InterruptedException If anything interrupts the dialog
     */
    private synchronized static ProxyCredentials waitForCredentials(
            ProxyAuthenticationFailureHandler authenticationFailureHandler) throws InterruptedException {
        // Blocks until the handler calls dataRetrieved, with null on cancel; if it never calls,
        // this never returns. Because the class lock is held, setActiveBrowser calls wait until
        // then.
        final CredentialsListener listener = new CredentialsListener();
        authenticationFailureHandler.onFailure(sActiveBrowser, ProxySettings.getCurrentSettings(), listener);
        return listener.getCredentials();
    }

    /**
     * Set the browser that triggered the proxy login dialog, so it can be used as the parent component 
     * @param activeBrowser The browser
     */
    static synchronized void setActiveBrowser(Component activeBrowser) {
        sActiveBrowser = activeBrowser;
    }
    
    private static void setNeedsCredentials(boolean needsCredentials) {
        sNeedsCredentials = needsCredentials;
    }
    
    private static class CredentialsListener implements HtmlDataListener<ProxyCredentials> {
        /**
         * Counts down once, so getCredentials returns only after dataRetrieved has run.
         */
        private final CountDownLatch iLatch = new CountDownLatch(1);
        private ProxyCredentials iCredentials;

        @Override
        public synchronized void dataRetrieved(ProxyCredentials data) {
            iCredentials = data;
            iLatch.countDown();
        }

        /**
         * The latch makes the value written in dataRetrieved visible here once await returns.
         */
        private ProxyCredentials getCredentials() throws InterruptedException {
            iLatch.await();
            return iCredentials;
        }
    }

    /**
     * When the browser is created, we hook up to its listeners to remember which browser we're
     * currently loading, so we can use that as the parent when prompting for proxy credentials.
     * We also reset the flag that indicates whether we need to ask the user for a username and
     * password every time a proxy is needed (clearing it when loading the page completes).
     * @param browserView The browser to hook up to 
     */
    static void attachToBrowser(final BrowserView browserView) {
        // Events from any frame, not only the main frame, update the shared state.
        browserView.getBrowser().addLoadListener(new LoadAdapter() {
            @Override
            public void onStartLoadingFrame(StartLoadingEvent event) {
                setActiveBrowser(browserView);
            }

            @Override
            public void onDocumentLoadedInFrame(FrameLoadEvent event) {
                setNeedsCredentials(false);
                setActiveBrowser(null);
            }
        });
    }
}
