// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.NavigationAdapter: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

public class NavigationAdapter implements NavigationListener {
    public void navigationStarted(NavigationEvent event) {}
    public void navigationFinished(NavigationFinishedEvent event) {}
}
