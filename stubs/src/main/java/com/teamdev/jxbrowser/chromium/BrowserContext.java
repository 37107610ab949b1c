// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.BrowserContext: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

import java.io.*;

public class BrowserContext {
    private static final BrowserContext DEFAULT = new BrowserContext();
    private final ZoomService zoom = new ZoomService();
    private final NetworkService network = new NetworkService();

    private BrowserContext() {}
    /**
     * Only creates the directory and keeps no reference to it, whereas JxBrowser stores the
     * context's profile data there.
     */
    public BrowserContext(String dataDirPath) throws IOException {
        File d = new File(dataDirPath);
        if (!d.isDirectory() && !d.mkdirs()) throw new IOException("cannot create " + d);
    }
    public static BrowserContext defaultContext() { return DEFAULT; }
    public ZoomService getZoomService() { return zoom; }
    public NetworkService getNetworkService() { return network; }
}
