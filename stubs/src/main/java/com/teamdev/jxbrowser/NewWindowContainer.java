// Stand-in for JxBrowser's com.teamdev.jxbrowser.NewWindowContainer: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

public interface NewWindowContainer {
    NewWindowContainer NO_DISPLAY = new NewWindowContainer() {};
}
