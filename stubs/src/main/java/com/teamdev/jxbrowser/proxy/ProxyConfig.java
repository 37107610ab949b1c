// Stand-in for JxBrowser's com.teamdev.jxbrowser.proxy.ProxyConfig: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.proxy;

import java.net.*;
import java.util.*;

public class ProxyConfig {
    private final Map<ServerType, ProxyServer> servers = new EnumMap<>(ServerType.class);
    private boolean autoDetect;

    /** Auto-detection replaces the servers set before. */
    public synchronized void setAutoDetectForNetwork(boolean autoDetect) {
        this.autoDetect = autoDetect;
        if (autoDetect) servers.clear();
    }

    public synchronized void setProxy(ServerType type, ProxyServer server) {
        servers.put(type, server);
        autoDetect = false;
    }

    /** The proxy for an http(s) URL: the one set for its scheme, else the system's choice when auto-detecting. */
    public synchronized Proxy proxyFor(URI uri) {
        if (uri.getHost() == null || !uri.getScheme().toLowerCase(Locale.ROOT).startsWith("http")) return Proxy.NO_PROXY;
        ProxyServer s = server(uri);
        if (s != null) return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(s.host, s.port));
        if (!autoDetect) return Proxy.NO_PROXY;
        List<Proxy> l = ProxySelector.getDefault().select(uri);
        return l.isEmpty() ? Proxy.NO_PROXY : l.get(0);
    }

    /** The {user, password} set for the proxy of a URL of the given scheme, or null. */
    public synchronized String[] credentialsFor(URI uri) {
        ProxyServer s = server(uri);
        return s == null || s.user == null ? null : new String[] {s.user, s.password};
    }

    private ProxyServer server(URI uri) {
        return servers.get("https".equalsIgnoreCase(uri.getScheme()) ? ServerType.HTTPS : ServerType.HTTP);
    }
}
