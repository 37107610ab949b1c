package com.mathworks.html;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * The default context menu builder for HTML widgets. 
 */
public class DefaultContextMenuBuilder implements HtmlContextMenuBuilder {
    protected static final String NAV_ACTIONS = "NavActions";
    protected static final String FIND_ACTIONS = "FindActions";
    protected static final String COPY_ACTIONS = "CopyActions";
    protected static final String FILE_ACTIONS = "FileActions";
    protected static final String PAGE_ACTIONS = "PageActions";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public JPopupMenu buildContextMenu(HtmlActions actions, ContextMenuTargetData targetData) {
        if (actions != null) {
            final HtmlActionGroups actionGroups = getActionGroups(actions, targetData);
            // Selected text is attached only when target data is present and has a selection.
            return buildContextMenu(actionGroups, targetData == null ? null : targetData.getSelectedText());
        }
        else {
            return null;
        }
    }

    /**
     * Returns null when there are no groups; empty groups add no separator.
     */
    private static JPopupMenu buildContextMenu(final HtmlActionGroups actionGroups, final String selectedText) {
        final Collection<HtmlActionGroup> allGroups = actionGroups.getAllGroups();
        if (!allGroups.isEmpty()) {
            final JPopupMenu contextMenu = createEmptyPopupMenu();
            for(final HtmlActionGroup group : allGroups) {
                // Each group is fetched more than once, so getAllActions should be cheap.
                if(group.getAllActions() != null && !group.getAllActions().isEmpty()) {
                    addAsGroup(contextMenu, group.getAllActions().values());
                }
            }
            if (selectedText != null) {
                SelectedTextUtils.setSelectedTextForContextMenu(contextMenu, selectedText);
            }
            return contextMenu;
        } else {
            return null;
        }
    }

    /**
     * Adds the actions as a group.
     * If the current JPopupMenu has one or more elements, a separator is added first.
     * @param oldContextMenu the JPopupMenu
     * @param actions the actions in the group
     */
    protected static void addAsGroup(JPopupMenu oldContextMenu, Collection<? extends Action> actions) {
        // Separators go between groups only, never before the first one.
        if(oldContextMenu.getSubElements().length>0) {
            oldContextMenu.addSeparator();
        }
        for(Action action : actions) {
            oldContextMenu.add(action);
        }
    }

    /**
     * Specifies groups and menu order of browser context menu items:
     * custom action groups first, then navigation, "Find in Page" and page actions.
     * Subclasses may override 
     * to add additional actions or customize existing actions.
     * 
     * @param actions the actions to build the groups from
     * @param targetData the context menu target data
     * @return an {@link HtmlActionGroups} to be added to the context menu
     */
    protected HtmlActionGroups getActionGroups(final HtmlActions actions, final ContextMenuTargetData targetData) {
        // The order in which groups are added here is the order they appear in the menu: custom
        // groups, then navigation, find, and page.
        final HtmlActionGroups actionGroups = new HtmlActionGroups();
        
        // Custom groups of actions:
        final HtmlActionGroups browserProvidedActionGroups = actions.getCustomActionGroups();
        if (browserProvidedActionGroups != null) {
            actionGroups.addAllCustomActionGroups(browserProvidedActionGroups);
        }
        
        // "Navigation":
        final HtmlActionGroup navActions = createNavActionGroup(actions);
        // This can add null when there are no basic actions; buildContextMenu iterates
        // getAllGroups without a null check.
        actionGroups.addCustomActionGroup(navActions);
     
        // Find in page:
        final HtmlActionGroup findInPageActionGroup = createFindActionGroup(actions);
        actionGroups.addCustomActionGroup(findInPageActionGroup);
        
        // Page:
        final HtmlActionGroup pageActionGroup = createPageActionGroup(actions);
        actionGroups.addCustomActionGroup(pageActionGroup);
          
        return actionGroups;
    }
    

    
    /**
     * Creates the group for navigational actions: back, forward, reload.
     */
    protected HtmlActionGroup createNavActionGroup(final HtmlActions actions) {
        final Map<String, ? extends Action> actionGroup = createActionGroup(actions, StandardHtmlActionId.GO_BACK, StandardHtmlActionId.GO_FORWARD, StandardHtmlActionId.RELOAD);
        return actionGroup == null ? null : new HtmlActionGroup(NAV_ACTIONS, actionGroup);
    }
    
    /**
     * Creates the group for finding within the current page.
     */
    protected HtmlActionGroup createFindActionGroup(final HtmlActions actions) {
        final Map<String, ? extends Action> actionGroup = createActionGroup(actions, StandardHtmlActionId.FIND);
        return actionGroup == null ? null : new HtmlActionGroup(FIND_ACTIONS, actionGroup);
    }
        
    /**
     * Creates the group for per-page actions, like View Source.
     */
    protected HtmlActionGroup createPageActionGroup(final HtmlActions actions) {
        final Map<String, ? extends Action> actionGroup = createActionGroup(actions, StandardHtmlActionId.VIEW_SOURCE);
        return actionGroup == null ? null : new HtmlActionGroup(PAGE_ACTIONS, actionGroup);
    }
    
    /**
     * Looks into the HtmlActions to see if it contains actions for the given {@link StandardHtmlActionId}'s.
     * If so, returns a map with them as Actions, keyed by the corresponding ID.
     * Returns null if there are no basic actions.
     */
    protected static Map<String, ? extends Action> createActionGroup( final HtmlActions actions, final StandardHtmlActionId ...actionIds ) {
        // Returns null when there are no basic actions at all, but returns an empty map when there
        // are basic actions and none of the requested ones exist.
        final Map<StandardHtmlActionId, ? extends Action> standardActions = actions.getBasicActions();
        if (standardActions == null || standardActions.isEmpty()) {
            return null;
        }

        // A LinkedHashMap keeps the actions in the order of the ids given.
        final Map<String, Action> map = new LinkedHashMap<String, Action>();
        for (final StandardHtmlActionId id : actionIds) {
            final Action action = standardActions.get(id);
            if (action != null) {
                map.put(id.toString(), action);
            }
        }

        return map;
    }

    private static JPopupMenu createEmptyPopupMenu() {
        return new JPopupMenu();
    }
}
