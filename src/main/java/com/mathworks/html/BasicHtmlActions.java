package com.mathworks.html;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Simple {@link HtmlActions} implementation suitable for testing or for clients who have no special
 * custom actions to add to the standard actions.
 */
public final class BasicHtmlActions implements HtmlActions {

    public static final String ZOOM_ACTIONS = "ZoomActions";
    public static final String ZOOM_IN_ACTION_ID = "ZoomIn";
    public static final String ZOOM_OUT_ACTION_ID = "ZoomOut";

    public static final String NEW_BROWSER_ACTIONS = "NewBrowserActions";
    public static final String NEW_TAB_ACTION_ID = "NewTab";
    public static final String NEW_WINDOW_ACTION_ID = "NewWindow";

    private final HtmlComponent fHtmlComponent;
    /**
     * Keyed by an enum, so each id holds at most one action, and adding an action again replaces
     * the earlier one.
     */
    private final Map<StandardHtmlActionId, Action> fBasicActions = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);
    private final BasicHtmlActionLabels fLabels;
    private final ActionAdapter<? extends Action> fActionAdapter;
    /**
     * Read by FindAction when it fires; it is only non-null while a FIND action is in the map.
     */
    private FindInPageHandler fFindInPageHandler;

    /**
     * Guards populateBasicActions so the standard actions are created once; after that, the
     * setters and removeNavigationActions edit the same map.
     */
    private boolean fPopulated = false;

    /** Set by removeNavigationActions; HOME is then no longer added. */
    private boolean fNavigationRemoved = false;

    private static class DefaultActionAdapter implements ActionAdapter<Action> {

        public Action adaptAction(final StandardHtmlActionId id, final Action action) {
            return action;
        }
    }

    /**
     * Creates a new instance for the given component.
     * 
     * @param htmlComponent the component whose actions are to be retrieved.
     * @param labels the basic action labels.
     */
    public BasicHtmlActions(final HtmlComponent htmlComponent, final BasicHtmlActionLabels labels) {
        this(htmlComponent, labels, new DefaultActionAdapter());
    }

    /**
     * Creates a new instance for the given component.
     * 
     * @param htmlComponent the component whose actions are to be retrieved.
     * @param labels the basic action labels.
     * @param actionAdapter an {@link ActionAdapter} that allows this object's user to add its own
     *            behaviour to each {@link Action} instance.
     */
    public BasicHtmlActions(final HtmlComponent htmlComponent,
                            final BasicHtmlActionLabels labels,
                            final ActionAdapter<? extends Action> actionAdapter) {
        fHtmlComponent = htmlComponent;
        fLabels = labels;
        fActionAdapter = actionAdapter;
    }

    /**
     * Registers the given handler to handle "view source" actions.
     * 
     * @param handler the handler to use.
     */
    public void setViewSourceHandler(final ViewSourceHandler handler) {
        // A null handler removes the action and a non-null one replaces it, so calling this
        // repeatedly leaves exactly one entry or none.
        if (handler == null) {
            fBasicActions.remove(StandardHtmlActionId.VIEW_SOURCE);
        }
        else {
            addBasicAction(StandardHtmlActionId.VIEW_SOURCE, new ViewSourceAction(handler));
        }
    }

    /**
     * Sets the handler to be notified when the user initiates a "find in page" action.
     * 
     * @param findInPageHandler the handler that listens for find-in-page actions.
     */
    public void setFindInPageHandler(final FindInPageHandler findInPageHandler) {
        fFindInPageHandler = findInPageHandler;
        if (findInPageHandler == null) {
            fBasicActions.remove(StandardHtmlActionId.FIND);
        }
        else {
            addBasicAction(StandardHtmlActionId.FIND, new FindAction());
        }
    }

    public void setSaveFileSelector(SaveFileSelector selector) {
        if (selector == null) {
            fBasicActions.remove(StandardHtmlActionId.SAVE_AS);
        }
        else {
            // The action is only registered here; no file is picked until the action fires, and a
            // null choice then cancels the save.
            addBasicAction(StandardHtmlActionId.SAVE_AS, new SaveAction(selector));
        }
    }

    /**
     * HOME is added to a fresh copy on every call, and only while a home URL is set and navigation
     * has not been removed, so it never enters fBasicActions. The returned map cannot be modified by callers.
     */
    public Map<StandardHtmlActionId, ? extends Action> getBasicActions() {
        Map<StandardHtmlActionId, Action> basicActions = populateBasicActions();
        if (!fNavigationRemoved && fHtmlComponent.getHomeUrl() != null) {
            EnumMap<StandardHtmlActionId, Action> actionsWithHome = new EnumMap<StandardHtmlActionId, Action>(basicActions);
            addActionToMap(actionsWithHome, StandardHtmlActionId.HOME, new HomeAction());
            return Collections.unmodifiableMap(actionsWithHome);
        }
        return Collections.unmodifiableMap(basicActions);
    }

    /**
     * Initializes the set of generic {@link StandardHtmlActionId} instances and adds actions
     * associated with them to the {@link #fBasicActions} collection.
     * 
     * @return the populated map of actions.
     */
    private synchronized Map<StandardHtmlActionId, Action> populateBasicActions() {
        if (!fPopulated) {
            addBasicAction(StandardHtmlActionId.GO_BACK, new GoBackAction());
            addBasicAction(StandardHtmlActionId.GO_FORWARD, new GoForwardAction());
            addBasicAction(StandardHtmlActionId.RELOAD, new ReloadAction());
            addBasicAction(StandardHtmlActionId.COPY, new CopyAction());
            // PRINT is only offered when the component says it can print.
            if (fHtmlComponent.isPrintingSupported()) {
                addBasicAction(StandardHtmlActionId.PRINT, new PrintAction());
            }
            // Runs after the built-in actions, so a browser-supplied action with the same id
            // replaces the built-in one.
            populateBrowserSuppliedStandardActions();
            fPopulated = true;
        }
        return fBasicActions;
    }

    private synchronized void populateBrowserSuppliedStandardActions() {
        for (Map.Entry<StandardHtmlActionId, ? extends Action> entry : fHtmlComponent.getBrowserSuppliedStandardActions().entrySet()) {
            StandardHtmlActionId actionId = entry.getKey();
            // The browser's action is wrapped so that it shows our label while still delegating to
            // the browser.
            addBasicAction(actionId, new LabeledAction(actionId, entry.getValue()));
        }
    }

    /**
     * Removes all navigation actions like back, forward, etc., to disallow the user to navigate
     * away from the current page.
     */
    public void removeNavigationActions() {
        // Populating first makes sure later population cannot add the navigation actions back.
        // HOME is never stored in this map; the flag keeps getBasicActions from adding it.
        populateBasicActions();
        fNavigationRemoved = true;
        fBasicActions.remove(StandardHtmlActionId.GO_BACK);
        fBasicActions.remove(StandardHtmlActionId.GO_FORWARD);
        fBasicActions.remove(StandardHtmlActionId.RELOAD);
        fBasicActions.remove(StandardHtmlActionId.HOME);
    }

    public HtmlActionGroups getCustomActionGroups() {
        return fHtmlComponent.getBrowserSuppliedActions();
    }

    public void dispose() {}

    private class GoBackAction extends AbstractAction {

        private GoBackAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_BACK));
            // Starts disabled until the action state manager reports that going back is possible.
            setEnabled(false);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            fHtmlComponent.goBack();
        }
    }

    private class GoForwardAction extends AbstractAction {

        private GoForwardAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_FORWARD));
            // Starts disabled until the action state manager reports that going forward is
            // possible.
            setEnabled(false);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            fHtmlComponent.goForward();
        }
    }

    private class ReloadAction extends AbstractAction {

        private ReloadAction() {
            super(fLabels.getLabel(StandardHtmlActionId.RELOAD));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            fHtmlComponent.reload();
        }
    }

    private class CopyAction extends AbstractAction {

        private CopyAction() {
            super(fLabels.getLabel(StandardHtmlActionId.COPY));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The selection arrives asynchronously, and CopyListener places it on the clipboard
            // when it is ready.
            SelectedTextUtils.getSelectedTextForEvent(e, fHtmlComponent, new CopyListener());
        }
    }

    private class LabeledAction extends AbstractAction {

        private final Action iWrappedAction;

        private LabeledAction(final StandardHtmlActionId actionId, final Action action) {
            super(fLabels.getLabel(actionId));
            iWrappedAction = action;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            iWrappedAction.actionPerformed(e);
        }
    }

    private static class CopyListener implements HtmlDataListener<String> {

        public void dataRetrieved(final String data) {
            try {
                // A null owner means nothing is told when the clipboard contents are later
                // replaced.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(data), null);
            }
            catch (IllegalStateException e) {
                // This occurs when the clipboard is locked by another process. Not much we can
                // do...
            }
        }
    }

    private void addBasicAction(final StandardHtmlActionId actionId, final Action action) {
        addActionToMap(fBasicActions, actionId, action);
    }

    private void addActionToMap(final Map<StandardHtmlActionId, Action> map,
                                final StandardHtmlActionId actionId,
                                final Action action) {
        // Every action passes through the adapter before it is stored, and the adapter's result is
        // what is kept.
        map.put(actionId, fActionAdapter.adaptAction(actionId, action));
    }

    private class ViewSourceAction extends AbstractAction {

        private final ViewSourceHandler iHandler;

        private ViewSourceAction(final ViewSourceHandler handler) {
            super(fLabels.getLabel(StandardHtmlActionId.VIEW_SOURCE));
            iHandler = handler;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            String url = fHtmlComponent.getCurrentLocation();
            String htmlText = fHtmlComponent.getHtmlText();

            iHandler.doViewSource(url, htmlText);
        }
    }

    private class FindAction extends AbstractAction {

        private FindAction() {
            super(fLabels.getLabel(StandardHtmlActionId.FIND));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            fFindInPageHandler.openFindInPage();
        }
    }

    private class PrintAction extends AbstractAction {

        private PrintAction() {
            super(fLabels.getLabel(StandardHtmlActionId.PRINT));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            fHtmlComponent.print(new HtmlDataListener<Boolean>() {

                public void dataRetrieved(final Boolean data) {
                    // No one cares.
                }
            });
        }
    }

    private class SaveAction extends AbstractAction {

        private final SaveFileSelector iFileSelector;

        private SaveAction(SaveFileSelector selector) {
            super(fLabels.getLabel(StandardHtmlActionId.SAVE_AS));
            iFileSelector = selector;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            File file = iFileSelector.selectFile();
            if (file != null) {
                // Saving runs on a new thread so the event thread is not blocked while the file is
                // written.
                new Thread(new SaveRunnable(file)).start();
            }
        }

        private class SaveRunnable implements Runnable {

            private File iFile;

            private SaveRunnable(File file) {
                iFile = file;
            }

            public void run() {
                try {
                    fHtmlComponent.saveAs(iFile);
                }
                catch (IOException e) {
                    // The error dialog must be shown on the Swing event thread.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            showFailureDialog();
                        }
                    });
                }
            }

            private void showFailureDialog() {
                ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
                String message = bundle.getString("error.save_file");
                JOptionPane.showMessageDialog(fHtmlComponent.getComponent(),
                                              message);
            }
        }
    }

    private class HomeAction extends AbstractAction {

        private HomeAction() {
            super(fLabels.getLabel(StandardHtmlActionId.HOME));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The home URL is read again when the action fires, not when it was created.
            fHtmlComponent.setCurrentLocation(fHtmlComponent.getHomeUrl());
        }
    }

    /**
     * Handler to handle "view source" actions, e.g., to perform some application-specific action.
     */
    public interface ViewSourceHandler {

        /**
         * Handles a "view source" action.
         * 
         * @param url URL of the current page
         * @param htmlText HTML text of the current page
         */
        public void doViewSource(final String url, final String htmlText);
    }

    public interface ActionAdapter<U extends Action> {

        public U adaptAction(StandardHtmlActionId actionId, Action defaultAction);
    }

    public interface BasicHtmlActionLabels {

        String getLabel(final StandardHtmlActionId actionId);
    }

    public interface SaveFileSelector {

        File selectFile();
    }
}
