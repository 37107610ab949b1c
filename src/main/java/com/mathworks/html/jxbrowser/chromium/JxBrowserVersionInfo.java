/*
 * Reports the JxBrowser library version and the Chromium build version, separately or as one
 * two-line string.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.ProductInfo;
import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;

public class JxBrowserVersionInfo {
    public static String getVersion() {
        return ProductInfo.getVersion();
    }

    public static String getChromiumVersion() {
        return ChromiumBuild.version();
    }

    public static String getVersionInfo() {
        // The two lines are always separated by \n, whatever the platform.
        return String.format("JxBrowser Version: %s\nChromium Version: %s", getVersion(), getChromiumVersion());
    }
}
