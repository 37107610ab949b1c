// Stand-in for JxBrowser's com.teamdev.jxbrowser.NewWindowManager: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

public interface NewWindowManager {
    NewWindowContainer evaluateWindow(NewWindowParams params);
}
