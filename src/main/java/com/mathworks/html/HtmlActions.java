package com.mathworks.html;

import java.util.Map;

import javax.swing.Action;

/**
 * Defines a collection of {@link Action}s that deal with a displayed Html page.
 */
public interface HtmlActions {

    /**
     * Returns the standard actions keyed by their id; the map's value type is left open to each
     * implementation.
     */
    Map<StandardHtmlActionId, ? extends Action> getBasicActions();
    
    /**
     * Return the custom {@link Action}s, grouped.
     * 
     * @return the custom {@link HtmlActionGroups}, or null if there are none.
     */
    HtmlActionGroups getCustomActionGroups();
    
    /**
     * Remove all navigation {@link Action}s from the {@link HtmlActions}.
     */
    void removeNavigationActions();
    
    /**
     * Dispose of this instance.
     */
    void dispose();
    
}
