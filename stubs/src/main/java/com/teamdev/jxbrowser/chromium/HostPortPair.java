// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.HostPortPair: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class HostPortPair {
    final String host; final int port;
    public HostPortPair(String host, int port) { this.host = host; this.port = port; }
}
