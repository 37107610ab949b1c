// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.internal.Environment: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.internal;

public class Environment {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
    private Environment() {}
    public static boolean isLinux() { return OS.startsWith("linux"); }
    public static boolean isMac() { return OS.startsWith("mac"); }
}
