// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.DisposeListener: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public interface DisposeListener<T> {
    void onDisposed(DisposeEvent<T> event);
}
