// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.RenderListener: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public interface RenderListener {
    void onRenderCreated(RenderEvent event);
    void onRenderGone(RenderEvent event);
}
