package com.mathworks.html;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * A named group of actions, kept in the order they were given.
 */
public class HtmlActionGroup {

    private final String fName;
    private final Map<String, Action> fActions;

    public HtmlActionGroup(String name, Map<String, ? extends Action> actions) {
        fName = name;
        // The copy keeps the given map's iteration order, which sets the order of menu items, and
        // later changes to the caller's map don't reach the group.
        fActions = new LinkedHashMap<String, Action>(actions);
    }

    public String getName() {
        return fName;
    }

    public Map<String, ? extends Action> getAllActions() {
        // Callers get a read-only view; the group's own map is never handed out.
        return Collections.unmodifiableMap(fActions);
    }

    /**
     * Returns the action with the given id, or null if this group does not hold it.
     */
    public Action getCustomAction(String actionId) {
        return fActions.get(actionId);
    }
}
