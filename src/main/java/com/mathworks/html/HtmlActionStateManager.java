package com.mathworks.html;

/**
 * Defines a hook to be called for each context menu construction so that the
 * state, including the visibility, of each action can be updated based on the
 * state of the browser when the menu is built.
 * 
 * @param <T> the type of object the manager updates
 */
public interface HtmlActionStateManager<T extends HtmlActions> {

    /**
     * Called during the construction of each context menu to update the state
     * and visibility of the actions based on the current state of the browser.
     */
    void updateActionStates(T actions);
    
}
