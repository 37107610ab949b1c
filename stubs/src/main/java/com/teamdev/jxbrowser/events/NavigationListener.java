// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.NavigationListener: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

public interface NavigationListener {
    void navigationStarted(NavigationEvent event);
    void navigationFinished(NavigationFinishedEvent event);
}
