// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.BrowserPreferences: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class BrowserPreferences {
    private static volatile String dir;
    private static volatile String[] switches = new String[0];
    private BrowserPreferences() {}
    public static void setChromiumDir(String d) { dir = d; }
    public static String getChromiumDir() { return dir; }
    public static void setChromiumSwitches(String... s) { switches = s == null ? new String[0] : s.clone(); }
    static String[] getChromiumSwitches() { return switches.clone(); }
}
