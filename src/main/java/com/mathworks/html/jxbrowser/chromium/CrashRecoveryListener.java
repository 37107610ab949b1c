package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;

/**
 * Listener which will reload the browser when the rendering process fails.
 */
class CrashRecoveryListener implements RenderListener {
    /**
     * See {@see com.teamdev.jxbrowser.chromium.events.RenderListener}.
     *
     * @param renderEvent {@link com.teamdev.jxbrowser.chromium.events.RenderEvent}.
     */
    @Override
    public void onRenderCreated(RenderEvent renderEvent) {
    }

    /**
     * Reloads the current URL of the browser whose rendering process is gone.
     * See {@see com.teamdev.jxbrowser.chromium.events.RenderListener}.
     *
     * @param renderEvent {@link com.teamdev.jxbrowser.chromium.events.RenderEvent}.
     */
    @Override
    public void onRenderGone(RenderEvent renderEvent) {
        // Only the browser the event reports is touched, so one listener instance can serve any
        // number of browsers.
        Browser browser = renderEvent.getBrowser();
        // Loads whatever URL the browser last held rather than calling a reload, so the page comes
        // back with a fresh render process.
        browser.loadURL(browser.getURL());
    }
}
