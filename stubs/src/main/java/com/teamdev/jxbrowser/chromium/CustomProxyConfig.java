// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.CustomProxyConfig: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

import java.net.*;

public class CustomProxyConfig extends ProxyConfig {
    private final HostPortPair http, https, ftp;
    private final String bypass;

    public CustomProxyConfig(HostPortPair http, HostPortPair https, HostPortPair ftp, String bypass) {
        this.http = http; this.https = https; this.ftp = ftp; this.bypass = bypass == null ? "" : bypass;
    }

    Proxy proxyFor(String url) {
        String scheme = "", host = "";
        try { URI u = new URI(url); scheme = u.getScheme().toLowerCase(); host = u.getHost() == null ? "" : u.getHost(); } catch (Exception e) { /* direct */ }
        HostPortPair p = scheme.equals("http") ? http : scheme.equals("https") ? https : scheme.equals("ftp") ? ftp : null;
        if (p == null || p.host == null || (bypass.contains("<local>") && !host.contains("."))) return Proxy.NO_PROXY;
        for (String b : bypass.split("[,;\\s]+")) if (!b.isEmpty() && !b.equals("<local>") && host.endsWith(b)) return Proxy.NO_PROXY;
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(p.host, p.port));
    }
}
