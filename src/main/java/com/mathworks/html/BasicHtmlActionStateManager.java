/*
 * Refreshes the enabled state of the back and forward actions from the component's history.
 * updateActionStates queues a query of canGoBack and canGoForward on BrowserQueue. The listener
 * that receives the resulting map then applies it to the matching actions on the Swing event
 * thread.
 */
package com.mathworks.html;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class BasicHtmlActionStateManager implements HtmlActionStateManager {

    private final HtmlComponent fComponent;

    protected BasicHtmlActionStateManager(final HtmlComponent component) {
        fComponent = component;
    }

    public void updateActionStates(final HtmlActions actions) {
        // The action map is fetched now, but the states arrive asynchronously and are applied to
        // that map later.
        BrowserQueue.invokeLaterAndNotify(new NavigationStateCallable(),
                                          new NavigationStateListener(actions.getBasicActions()));
    }

    private class NavigationStateCallable implements Callable<Map<StandardHtmlActionId, Boolean>> {

        public Map<StandardHtmlActionId, Boolean> call() throws Exception {
            // Holds only GO_BACK and GO_FORWARD, so no other action is ever touched.
            Map<StandardHtmlActionId, Boolean> states = new EnumMap<StandardHtmlActionId, Boolean>(StandardHtmlActionId.class);
            states.put(StandardHtmlActionId.GO_BACK, fComponent.canGoBack());
            states.put(StandardHtmlActionId.GO_FORWARD, fComponent.canGoForward());
            return states;
        }
    }

    private class NavigationStateListener implements HtmlDataListener<Map<StandardHtmlActionId, Boolean>> {

        private final Map<StandardHtmlActionId, ? extends Action> iActions;

        private NavigationStateListener(final Map<StandardHtmlActionId, ? extends Action> actions) {
            this.iActions = actions;
        }

        public void dataRetrieved(final Map<StandardHtmlActionId, Boolean> data) {
            // Enabling or disabling Swing actions is posted to the event thread instead of running
            // on the thread that delivered the data.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    for (Map.Entry<StandardHtmlActionId, Boolean> entry : data.entrySet()) {
                        Action action = iActions.get(entry.getKey());
                        // Ids with no action in the map are skipped, for example after navigation
                        // actions were removed.
                        if (action != null) {
                            action.setEnabled(entry.getValue());
                        }
                    }
                }
            });
        }
    }
}
