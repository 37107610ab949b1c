// Stand-in for JxBrowser's com.teamdev.jxbrowser.print.PrintSettings: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.print;

public class PrintSettings {
    /**
     * These setters keep nothing in this stub, unlike JxBrowser, which records each setting.
     */
    public void setPrinterName(String name) {}
    public void setNumberOfCopies(int copies) {}
    public void setPageOrientation(PageOrientation orientation) {}
    public void setReversed(boolean reversed) {}
    public void setPageSize(PaperSize size) {}
    public void setPageMargins(PageMargins margins) {}
}
