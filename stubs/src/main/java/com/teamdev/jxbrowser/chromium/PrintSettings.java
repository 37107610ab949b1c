// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.PrintSettings: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class PrintSettings {
    String printerName; boolean landscape, backgrounds; int copies = 1;
    PrintSettings() {}
    public void setPrinterName(String name) { printerName = name; }
    public void setLandscape(boolean landscape) { this.landscape = landscape; }
    public void setCopies(int copies) { this.copies = copies; }
    public void setPrintBackgrounds(boolean backgrounds) { this.backgrounds = backgrounds; }
}
