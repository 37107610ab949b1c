// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.LoadListener: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public interface LoadListener {
    void onStartLoadingFrame(StartLoadingEvent event);
    void onProvisionalLoadingFrame(ProvisionalLoadingEvent event);
    void onFinishLoadingFrame(FinishLoadingEvent event);
    void onFailLoadingFrame(FailLoadingEvent event);
    void onDocumentLoadedInFrame(FrameLoadEvent event);
    void onDocumentLoadedInMainFrame(LoadEvent event);
}
