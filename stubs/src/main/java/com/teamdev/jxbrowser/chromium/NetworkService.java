// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.NetworkService: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class NetworkService {
    private volatile NetworkDelegate delegate;
    public NetworkDelegate getNetworkDelegate() { return delegate; }
    public void setNetworkDelegate(NetworkDelegate delegate) { this.delegate = delegate; }
}
