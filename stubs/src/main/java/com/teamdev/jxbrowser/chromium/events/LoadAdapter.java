// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.LoadAdapter: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public class LoadAdapter implements LoadListener {
    public void onStartLoadingFrame(StartLoadingEvent event) {}
    public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {}
    public void onFinishLoadingFrame(FinishLoadingEvent event) {}
    public void onFailLoadingFrame(FailLoadingEvent event) {}
    public void onDocumentLoadedInFrame(FrameLoadEvent event) {}
    public void onDocumentLoadedInMainFrame(LoadEvent event) {}
}
