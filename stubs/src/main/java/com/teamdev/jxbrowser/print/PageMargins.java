// Stand-in for JxBrowser's com.teamdev.jxbrowser.print.PageMargins: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.print;

public class PageMargins {
    /**
     * This stub keeps none of the margins, unlike JxBrowser, which stores them.
     */
    public PageMargins(double top, double left, double right, double bottom) {}
}
