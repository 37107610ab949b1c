// Stand-in for JxBrowser's com.teamdev.jxbrowser.WebPolicyDelegate: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.events.NavigationEvent;

public interface WebPolicyDelegate {
    boolean allowNavigation(NavigationEvent event);
    boolean allowMimeType(String mimeType, NavigationEvent event);
}
