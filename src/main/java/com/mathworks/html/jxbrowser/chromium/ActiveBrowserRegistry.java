/*
 * Tracks which Browser instances are live in a static set guarded by the class lock. Registering
 * adds the browser to the set and attaches a dispose listener; when the browser is disposed, that
 * listener calls deactivate. Deactivate removes the browser from the set and detaches the
 * listener, so isActive turns false after disposal or after an explicit deactivate call.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of which {@link Browser} instances are active.
 */
public class ActiveBrowserRegistry {

    private static final Set<Browser> ACTIVE_BROWSERS = new HashSet<Browser>();
    /**
     * All browsers share this one listener instance, so deactivate can detach it by identity with
     * removeDisposeListener.
     */
    private static final DeactivationListener DEACTIVATION_LISTENER = new DeactivationListener();

    private ActiveBrowserRegistry() {
    }

    public static synchronized void registerBrowser(Browser browser) {
        browser.addDisposeListener(DEACTIVATION_LISTENER);
        ACTIVE_BROWSERS.add(browser);
    }

    public static synchronized boolean isActive(Browser browser) {
        return ACTIVE_BROWSERS.contains(browser);
    }

    public static synchronized void deactivate(Browser browser) {
        ACTIVE_BROWSERS.remove(browser);
        browser.removeDisposeListener(DEACTIVATION_LISTENER);
    }

    private static class DeactivationListener implements DisposeListener<Browser> {
        @Override
        public void onDisposed(DisposeEvent<Browser> event) {
            deactivate(event.getSource());
        }
    }
}
