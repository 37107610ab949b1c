// Stand-in for JxBrowser's com.teamdev.jxbrowser.proxy.ProxyServer: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.proxy;

public class ProxyServer {
    final String host, user, password;
    final int port;

    public ProxyServer(String host, int port) { this(host, port, null, null); }

    public ProxyServer(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }
}
