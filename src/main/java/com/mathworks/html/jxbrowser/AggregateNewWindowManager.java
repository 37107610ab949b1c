/*
 * Routes new-window requests to a per-browser NewWindowManager registered through
 * addBrowserWindowManager, chosen by the parent Browser of each request.
 */
package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.NewWindowContainer;
import com.teamdev.jxbrowser.NewWindowManager;
import com.teamdev.jxbrowser.NewWindowParams;

import java.util.Map;
import java.util.WeakHashMap;

public class AggregateNewWindowManager implements NewWindowManager {
    /**
     * Weak keys let an entry drop out once its Browser is no longer otherwise reachable.
     */
    private final Map<Browser, NewWindowManager> MANAGER_MAP = new WeakHashMap<Browser, NewWindowManager>();

    void addBrowserWindowManager(Browser browser, NewWindowManager newWindowManager) {
        MANAGER_MAP.put(browser, newWindowManager);
    }


    public NewWindowContainer evaluateWindow(NewWindowParams newWindowParams) {
        Browser parent = newWindowParams.getParent();
        NewWindowManager windowManager = MANAGER_MAP.get(parent);
        if (windowManager != null) {
            return windowManager.evaluateWindow(newWindowParams);
        } else {
            // A parent with no registered manager, or whose entry was dropped, gets no displayed
            // window.
            return NewWindowContainer.NO_DISPLAY;
        }
    }
}
