// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.StatusListener: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public interface StatusListener {
    void onStatusChange(StatusEvent event);
}
