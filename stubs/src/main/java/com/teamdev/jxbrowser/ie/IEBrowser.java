// Stand-in for JxBrowser's com.teamdev.jxbrowser.ie.IEBrowser: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.ie;

import com.jniwrapper.win32.ie.KeyFilter;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserType;

public class IEBrowser extends Browser {
    private final Peer peer = new Peer();

    public IEBrowser() { super(BrowserType.IE); }

    public Peer getPeer() { return peer; }

    public static class Peer {
        private volatile KeyFilter keyFilter;

        public void setKeyFilter(KeyFilter filter) { keyFilter = filter; }
    }
}
