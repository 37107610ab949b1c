// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.SavePageType: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public enum SavePageType { COMPLETE_HTML }
