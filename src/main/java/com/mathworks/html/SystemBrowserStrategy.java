/*
 * Pluggable way to open a Url, reporting a Boolean result through the listener.
 */
package com.mathworks.html;

public interface SystemBrowserStrategy {
    void openSystemBrowser(Url _url, HtmlDataListener<Boolean> _listener);
}
