// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.TitleListener: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public interface TitleListener {
    void onTitleChange(TitleEvent event);
}
