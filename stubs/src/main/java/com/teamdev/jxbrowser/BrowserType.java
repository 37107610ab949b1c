// Stand-in for JxBrowser's com.teamdev.jxbrowser.BrowserType: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

import java.util.Locale;

public final class BrowserType {
    public static final BrowserType Mozilla = new BrowserType("Mozilla");
    public static final BrowserType Mozilla15 = new BrowserType("Mozilla15");
    public static final BrowserType IE = new BrowserType("IE");
    public static final BrowserType Safari = new BrowserType("Safari");

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
    private final String name;

    private BrowserType(String name) { this.name = name; }

    public static BrowserType getPlatformSpecificBrowser() {
        return OS.startsWith("windows") ? IE : OS.startsWith("mac") ? Safari : Mozilla;
    }

    public boolean isSupported() {
        return this == Mozilla || this == Mozilla15 || this == getPlatformSpecificBrowser();
    }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
