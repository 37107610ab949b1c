package com.mathworks.html;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.Action;

/**
 * Maintains a collection of {@link HtmlActionGroup} instances.
 *
 */
public class HtmlActionGroups {

    /** The collection of action groups for this collection. */
    private final Collection<HtmlActionGroup> fActionGroups = new LinkedList<HtmlActionGroup>();

    /**
     * Initialises a new instance.
     */
    public HtmlActionGroups() {
        // The cast chooses the collection constructor, whose null check leaves the group list
        // empty.
        this((Collection<HtmlActionGroup>) null);
    }

    /**
     * Creates a new collection with a list of {@link HtmlActionGroup}
     * instances.
     * @param actionGroups a collection of instances to add to this new object, or null if there
     *                     are no instances to add.
     */
    public HtmlActionGroups(Collection<HtmlActionGroup> actionGroups) {
        if(actionGroups != null) {
            // The group references are copied into this list, so later changes to the argument
            // collection do not affect it.
            fActionGroups.addAll(actionGroups);
        }
    }

    /**
     * Retrieve all the action groups contained herein.
     * @return a list of {@link HtmlActionGroup} never null. It might be empty.
     */
    public Collection<HtmlActionGroup> getAllGroups() {
        // The view is read-only but live, so it reflects groups added later through this object.
        return Collections.unmodifiableCollection(fActionGroups);
    }

    /**
     * Retrieve a list of all action group names.
     * @return a list of the configured action group names,
     * never null. It might be empty.
     */
    public Collection<String> getGroupNames() {
        Collection<String> names = new LinkedList<String>();
        for(HtmlActionGroup group : fActionGroups) {
            names.add(group.getName());
        }
        // Names come back in insertion order and may repeat, because duplicate group names are not
        // rejected.
        return names;
    }

    /**
     * Retrieve all the actions in all of the action groups in this list.
     * @return a list of {@link Action} objects, never null, but maybe empty.
     */
    public Collection<Action> getAllActions() {
        Collection<Action> actions = new LinkedList<Action>();
        for(HtmlActionGroup group : fActionGroups) {
            // Actions are collected from the values of each group's action map, in group order.
            actions.addAll(group.getAllActions().values());
        }
        return actions;
    }

    /**
     * Get the action group with the name provided, ignoring case.
     * @param name the name of the action group to fetch.
     * @return the action group with the name provided. Returns null if not found.
     */
    public HtmlActionGroup getCustomActionGroup(String name) {
        for(HtmlActionGroup group : fActionGroups) {
            // The first match in insertion order wins when several groups share a name ignoring
            // case.
            if(group.getName().equalsIgnoreCase(name))
                return group;
        }
        return null;
    }

    /**
     * Adds an action group to this collection. A null group is ignored.
     * @param actionGroup the group to add.
     */
    public void addCustomActionGroup(HtmlActionGroup actionGroup) {
        if (actionGroup != null) {
            fActionGroups.add(actionGroup);
        }
    }

    /**
     * Adds all action groups from a collection to this collection. This will add references
     * to the action groups in the origin. If the collection provided is null then this
     * method will do nothing.
     * @param actionGroups a collection of action groups to add to this, or null if there
     *                     are no action groups to add.
     */
    public void addAllCustomActionGroups(HtmlActionGroups actionGroups) {
        if(actionGroups == null) { return; }
        // Passing this object to itself would add from its own live view while adding to the same
        // list, which throws ConcurrentModificationException.
        fActionGroups.addAll(actionGroups.getAllGroups());
    }
}
