// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.LoadParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class LoadParams {
    public enum LoadPolicy { CurrentTab, NewForegroundTab, NewBackgroundTab, NewPopup, NewWindow }
    public enum LoadType { Typed, LinkClicked, FormSubmitted, BackForward, Reload, Other }
    private final String url; private final LoadType type; private final LoadPolicy policy;

    LoadParams(String url, LoadType type, LoadPolicy policy) { this.url = url; this.type = type; this.policy = policy; }
    public String getURL() { return url; }
    public LoadType getType() { return type; }
    public LoadPolicy getPolicy() { return policy; }
}
