package com.mathworks.html.jxbrowser;

import com.mathworks.html.ProxyCredentials;
import com.mathworks.html.ProxySettings;
import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.proxy.ProxyConfig;
import com.teamdev.jxbrowser.proxy.ProxyServer;
import com.teamdev.jxbrowser.proxy.ServerType;

/**
 * We need to bridge the way that JxBrowser uses to set up proxy servers to the way that
 * our product is configured. This class is always listening for proxy settings to change
 * and changes JxBrowser's proxy properties.
 */
public class JxBrowserProxyBridge
{
    private JxBrowserProxyBridge() {
        //Not called -- utility class only.
    }

    /**
     * Applies the current settings once and then follows every later change, for the lifetime of
     * the process.
     */
    static void init(final BrowserType browserType) {
        updateProxySettings(ProxySettings.getCurrentSettings(), browserType);
        /*If any of the proxy settings change, handle the changes.*/
        ProxySettings.addProxyListener(new ProxySettings.ProxySettingsListener() {
            public void proxySettingsChanged(final ProxySettings settings) {
                updateProxySettings(settings, browserType);
            }
        });
    }

    private static void updateProxySettings(final ProxySettings settings, final BrowserType browserType) {
        final ProxyConfig config = BrowserServices.getInstance().getProxyConfig();
        // null settings mean no explicit proxy. Non-IE engines then switch on auto-detection, and
        // IE leaves the config unchanged.
        if (settings == null) {
            /* Only use auto detect for non-IE browsers. */
            if (useAutoDetect(browserType)) {
                config.setAutoDetectForNetwork(true);
            }
        } else {
            final ProxyServer proxyServer = createProxyServer(settings);
            final ServerType[] proxyTypes = ServerType.values();
            // The same server is used for every proxy type JxBrowser defines.
            for (ServerType proxyType : proxyTypes) {
                config.setProxy(proxyType, proxyServer);
            }
        }
    }

    private static boolean useAutoDetect(final BrowserType browserType) {
        return !browserType.equals(BrowserType.IE);
    }

    private static ProxyServer createProxyServer(final ProxySettings settings) {
        final ProxyCredentials credentials = settings.getCredentials();
        // Credentials are attached only when present; otherwise the proxy is set up without
        // authentication.
        if (credentials != null) {
            return new ProxyServer(settings.getHost(), settings.getPort(),
                credentials.getUsername(), credentials.getPassword());
        } else {
            return new ProxyServer(settings.getHost(), settings.getPort());
        }
    }
}
