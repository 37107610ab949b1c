/*
 * Builds an HtmlPanelSupport wired to the given listeners, and notifies callers once the browser
 * component has been created.
 */
package com.mathworks.html;

import java.awt.Component;

public interface HtmlPanelSupportFactory {
    HtmlPanelSupport buildSupport(BrowserListeners listeners);
    void doWhenPanelCreated(ComponentCreatedListener listener);

    public interface ComponentCreatedListener {
        void panelCreated(Component component);
    }

}
