// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.TitleListener: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

public interface TitleListener {
    void titleChanged(TitleChangedEvent event);
}
