// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.internal.ChromiumBuild: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.internal;

public class ChromiumBuild {
    private ChromiumBuild() {}
    public static String version() { return "0.0.0.0-standin"; }
}
