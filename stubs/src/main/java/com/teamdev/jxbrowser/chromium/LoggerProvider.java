// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.LoggerProvider: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Logger;

public class LoggerProvider {
    private static final Logger BROWSER = Logger.getLogger("com.teamdev.jxbrowser.chromium.Browser"),
            PROCESS = Logger.getLogger("com.teamdev.jxbrowser.chromium.Process"), IPC = Logger.getLogger("com.teamdev.jxbrowser.chromium.IPC");
    private LoggerProvider() {}
    public static Logger getBrowserLogger() { return BROWSER; }
    public static Logger getChromiumProcessLogger() { return PROCESS; }
    public static Logger getIPCLogger() { return IPC; }
}
