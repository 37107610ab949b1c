// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.ProductInfo: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class ProductInfo {
    private ProductInfo() {}
    /**
     * A fixed string in this stub; the real ProductInfo reports the installed JxBrowser version.
     */
    public static String getVersion() { return "6.0-standin"; }
}
