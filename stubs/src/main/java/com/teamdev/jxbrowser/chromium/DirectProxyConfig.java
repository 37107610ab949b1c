// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.DirectProxyConfig: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class DirectProxyConfig extends ProxyConfig {
    java.net.Proxy proxyFor(String url) { return java.net.Proxy.NO_PROXY; }
}
