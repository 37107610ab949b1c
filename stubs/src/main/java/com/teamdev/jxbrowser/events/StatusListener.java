// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.StatusListener: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

public interface StatusListener {
    void statusChanged(StatusChangedEvent event);
}
