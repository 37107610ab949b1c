package com.mathworks.html;

import java.util.Collection;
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
     * Return the custom {@link Action}s.
     * 
     * @return Collection of custom {@link Action}s.
     */
    Collection<? extends Action> getCustomActions();
    
    /**
     * Remove all navigation {@link Action}s from the {@link HtmlActions}.
     */
    void removeNavigationActions();
    
    /**
     * Dispose of this instance.
     */
    void dispose();
    
}
