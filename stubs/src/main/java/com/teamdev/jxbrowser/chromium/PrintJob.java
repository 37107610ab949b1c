// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.PrintJob: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class PrintJob {
    private final PrintSettings settings = new PrintSettings();
    PrintJob() {}
    public PrintSettings getPrintSettings() { return settings; }
}
