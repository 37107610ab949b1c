// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.ProxyConfig: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public abstract class ProxyConfig {
    /** The proxy for a URL (java.net). */
    abstract java.net.Proxy proxyFor(String url);
}
