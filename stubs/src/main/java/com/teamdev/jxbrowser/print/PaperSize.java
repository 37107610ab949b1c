// Stand-in for JxBrowser's com.teamdev.jxbrowser.print.PaperSize: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.print;

public enum PaperSize { LETTER, LEGAL, A4 }
