/*
 * Exercises the action layer against recording components: the find bar forwarding searches and
 * colouring its field, BasicHtmlActions adding and dropping actions as the component and handlers
 * change, copying and the default context menu, and DummyHtmlComponent loading files and other
 * locations. TestComponent extends DummyHtmlComponent with settable answers and a call log that
 * tests compare against exact expected lists. Helpers perform actions, drain the event queue, and
 * locate buttons by walking the component tree. Some steps run on other threads, so tests flush
 * queues or wait before asserting.
 */
package com.mathworks.html;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.mathworks.html.StandardHtmlActionId.*;

/** Find bar (J18), BasicHtmlActions (J22, J23, J24), context menu (J25), DummyHtmlComponent (J49). */
public class HtmlActionsTest {

    /**
     * Each test gets its own temporary folder for the pages it writes.
     */
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /** A DummyHtmlComponent with settable home, history, print support, browser actions; records calls. */
    static class TestComponent extends DummyHtmlComponent {
        final JTextArea fText;
        /**
         * Calls are logged as "kind:argument" strings, so the order and arguments can be compared
         * in one assertion.
         */
        final List<String> fCalls = new ArrayList<String>();
        /**
         * Engine-supplied standard actions; an entry here replaces the built-in action for that
         * id.
         */
        final Map<StandardHtmlActionId, Action> fBrowserActions = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);
        HtmlActionGroups fGroups;
        String fHome;
        boolean fCanGoBack;
        boolean fPrints;

        TestComponent() { this(new JTextArea()); }

        private TestComponent(JTextArea text) {
            super(new JPanel(), text);
            fText = text;
        }

        @Override public String getHomeUrl() { return fHome; }
        @Override public boolean canGoBack() { return fCanGoBack; }
        @Override public boolean isPrintingSupported() { return fPrints; }
        @Override public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() { return fBrowserActions; }
        @Override public HtmlActionGroups getBrowserSuppliedActions() { return fGroups; }
        /**
         * Synchronized with notifyAll so a test holding the component's monitor in wait wakes as
         * soon as the save is logged, whatever thread calls it.
         */
        @Override public synchronized void saveAs(File file) { fCalls.add("save:" + file.getName()); notifyAll(); }
        @Override public void print(HtmlDataListener<Boolean> callback) { fCalls.add("print"); }
        @Override public void reload() { fCalls.add("reload"); }

        @Override public void setCurrentLocation(String url) {
            fCalls.add("location:" + url);
            super.setCurrentLocation(url);
        }

        @Override public void findInPage(String text, Collection<FindOption> options, HtmlDataListener<Boolean> callback) {
            fCalls.add("find:" + text + new ArrayList<FindOption>(options));
            // A search succeeds exactly when the text starts with "found", so "found" hits and
            // "missing" misses.
            callback.dataRetrieved(text.startsWith("found"));
        }
    }

    private static void perform(Action action) {
        // The event source is a fresh button, so the action sees a component but no menu as its
        // origin.
        action.actionPerformed(new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, "x"));
    }

    private static void flushEdt() throws Exception {
        // An empty task run with invokeAndWait returns only after every event queued before it has
        // run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add((T) child);
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        for (T button : find(root, type)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        // Failing with the wanted text makes a missing button show up directly in the test report.
        throw new AssertionError(text);
    }

    @Test
    public void findPanelDrivesFindInPage() throws Exception {
        TestComponent component = new TestComponent();
        SimpleFindPanel panel = new SimpleFindPanel(component);
        JComponent root = (JComponent) panel.getComponent();
        JTextField field = find(root, JTextField.class).get(0);
        field.setText("found");
        // postActionEvent stands in for pressing Enter in the field, which searches forward with
        // no options and is logged as "find:found[]".
        field.postActionEvent();
        button(root, JButton.class, "Previous").doClick();
        button(root, JCheckBox.class, "Match case").doClick();
        button(root, JButton.class, "Next").doClick();
        field.setText("missing");
        button(root, JButton.class, "Next").doClick();
        // Previous adds SEARCH_BACKWARDS only for that search; the ticked Match case then stays on
        // for both later Next searches.
        assertEquals(Arrays.asList("find:found[]", "find:found[SEARCH_BACKWARDS]", "find:found[MATCH_CASE]", "find:missing[MATCH_CASE]"),
                component.fCalls);
        // Colour changes are posted to the event thread, so the queue is drained before the field
        // colours are checked.
        flushEdt();
        assertEquals(new Color(204, 102, 102), field.getBackground());
        assertEquals(Color.WHITE, field.getForeground());
        // Editing the text clears the not-found colouring back to a white background.
        field.setText("missing2");
        flushEdt();
        assertEquals(Color.WHITE, field.getBackground());

        final List<String> closed = new ArrayList<String>();
        panel.setCloseListener(e -> closed.add("first"));
        // Setting a second close listener replaces the first, so Escape notifies only "second".
        panel.setCloseListener(e -> closed.add("second"));
        // Escape is bound on the panel root for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it works
        // while focus is in the field.
        Object escape = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ESCAPE"));
        root.getActionMap().get(escape).actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, null));
        assertEquals(Arrays.asList("second"), closed);
    }

    @Test
    public void basicActionsFollowTheComponent() throws Exception {
        TestComponent component = new TestComponent();
        final List<StandardHtmlActionId> adapted = new ArrayList<StandardHtmlActionId>();
        // The adapter sees every action created and returns it unchanged, recording the ids for
        // the check near the end.
        BasicHtmlActions actions = new BasicHtmlActions(component, new DefaultHtmlActionLabels(), (id, action) -> {
            adapted.add(id);
            return action;
        });
        Map<StandardHtmlActionId, ? extends Action> basic = actions.getBasicActions();
        // Only these four exist at first: no home location, find handler, view-source handler or
        // save selector has been set yet.
        assertEquals(EnumSet.of(GO_BACK, GO_FORWARD, RELOAD, COPY), basic.keySet());
        assertFalse(basic.get(GO_BACK).isEnabled());
        assertFalse(basic.get(GO_FORWARD).isEnabled());
        assertTrue(basic.get(RELOAD).isEnabled());
        assertEquals("Back", basic.get(GO_BACK).getValue(Action.NAME));
        perform(basic.get(RELOAD));

        component.fCanGoBack = true;
        // The state update runs through BrowserQueue and then the event thread, hence both flushes
        // before checking that Back became enabled.
        new BasicHtmlActionStateManager(component).updateActionStates(actions);
        BrowserQueue.flushQueue();
        flushEdt();
        assertTrue(basic.get(GO_BACK).isEnabled());
        assertFalse(basic.get(GO_FORWARD).isEnabled());

        component.fHome = "http://x.com/home";
        assertEquals("Home", actions.getBasicActions().get(HOME).getValue(Action.NAME));
        perform(actions.getBasicActions().get(HOME));

        final List<String> handled = new ArrayList<String>();
        actions.setFindInPageHandler(new FindInPageHandler() {
            public void openFindInPage() { handled.add("open find"); }
            public void closeFindInPage() { }
        });
        perform(actions.getBasicActions().get(FIND));
        // Clearing the find handler drops FIND again, which is why the key set checked below has
        // no FIND.
        actions.setFindInPageHandler(null);
        File page = fTemp.newFile("p.html");
        Files.write(page.toPath(), "<p>src</p>".getBytes(StandardCharsets.UTF_8));
        component.setCurrentLocation(new FileUrl(page));
        actions.setViewSourceHandler((url, html) -> handled.add(url + " " + html));
        perform(actions.getBasicActions().get(VIEW_SOURCE));
        // A selector returning null means no file was chosen, so nothing is saved and nothing is
        // logged.
        actions.setSaveFileSelector(() -> null);
        perform(actions.getBasicActions().get(SAVE_AS));
        actions.setSaveFileSelector(() -> new File("saved.html"));
        // The monitor is taken before performing so the save's notifyAll cannot arrive before wait
        // starts; the 5-second limit keeps a missed save from blocking forever.
        synchronized (component) {
            perform(actions.getBasicActions().get(SAVE_AS));
            component.wait(5000);
        }
        // View source receives the page URL and the file text with a trailing newline added.
        assertEquals(Arrays.asList("open find", new FileUrl(page) + " <p>src</p>\n"), handled);
        assertEquals(Arrays.asList("reload", "location:http://x.com/home", "save:saved.html"), component.fCalls);
        assertEquals(EnumSet.of(GO_BACK, GO_FORWARD, RELOAD, COPY, HOME, VIEW_SOURCE, SAVE_AS), actions.getBasicActions().keySet());
        // containsAll rather than equality, because the adapter may run more than once for an id
        // as actions are rebuilt.
        assertTrue(adapted.containsAll(EnumSet.of(GO_BACK, GO_FORWARD, RELOAD, COPY, HOME, FIND, VIEW_SOURCE, SAVE_AS)));

        actions.setViewSourceHandler(null);
        actions.removeNavigationActions();
        // removeNavigationActions takes Back, Forward, Reload and Home, and the null view-source
        // handler takes View Source, leaving Copy and Save As.
        assertEquals(EnumSet.of(COPY, SAVE_AS), actions.getBasicActions().keySet());

        TestComponent engine = new TestComponent();
        engine.fPrints = true;
        engine.fBrowserActions.put(COPY, new AbstractAction("engine copy") {
            public void actionPerformed(ActionEvent e) { handled.add("engine copy"); }
        });
        // A component that supports printing gets a PRINT action, and its own COPY action is used
        // for the behaviour while the label still comes from DefaultHtmlActionLabels.
        Map<StandardHtmlActionId, ? extends Action> engineActions = new BasicHtmlActions(engine, new DefaultHtmlActionLabels()).getBasicActions();
        assertEquals("Copy", engineActions.get(COPY).getValue(Action.NAME));
        perform(engineActions.get(COPY));
        perform(engineActions.get(PRINT));
        assertEquals("engine copy", handled.get(handled.size() - 1));
        assertEquals(Arrays.asList("print"), engine.fCalls);
    }

    @Test
    public void copyAndContextMenu() throws Exception {
        TestComponent component = new TestComponent();
        component.fText.setText("hello world");
        // Selects "hello" in the text area, which the Copy action places on the system clipboard.
        component.fText.select(0, 5);
        Map<String, Action> zoom = new LinkedHashMap<String, Action>();
        zoom.put("ZoomIn", new AbstractAction("Zoom In") { public void actionPerformed(ActionEvent e) { } });
        zoom.put("ZoomOut", new AbstractAction("Zoom Out") { public void actionPerformed(ActionEvent e) { } });
        // The component's zoom group is the one the context menu places first.
        component.fGroups = new HtmlActionGroups(Collections.singleton(new HtmlActionGroup("ZoomActions", zoom)));
        BasicHtmlActions actions = new BasicHtmlActions(component, new DefaultHtmlActionLabels());
        actions.setViewSourceHandler((url, html) -> { });
        actions.setFindInPageHandler(new FindInPageHandler() {
            public void openFindInPage() { }
            public void closeFindInPage() { }
        });
        Action copy = actions.getBasicActions().get(COPY);
        perform(copy);
        assertEquals("hello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // The subclass adds a "Link" group only for link clicks, so menus built with other target
        // data show what it adds.
        DefaultContextMenuBuilder builder = new DefaultContextMenuBuilder() {
            @Override protected HtmlActionGroups getActionGroups(HtmlActions a, ContextMenuTargetData data) {
                HtmlActionGroups groups = super.getActionGroups(a, data);
                if (data != null && data.isLinkClick()) {
                    groups.addCustomActionGroup(new HtmlActionGroup("Link", Collections.singletonMap("open", copy)));
                }
                return groups;
            }
        };
        // A link target carrying text with a no-break space, which copy later turns into a plain
        // space.
        JPopupMenu menu = builder.buildContextMenu(actions, new ContextMenuTargetData(Url.parse("http://x.com/l"), "a\u00a0b"));
        List<String> items = new ArrayList<String>();
        for (Component item : menu.getComponents()) {
            items.add(item instanceof JSeparator ? "|" : ((JMenuItem) item).getText());
        }
        assertEquals(Arrays.asList("Zoom In", "Zoom Out", "|", "Back", "Forward", "Reload", "|", "Find", "|", "View Source", "|", "Copy"), items);
        // Copy started from a context-menu item copies the menu target's text, "a b", instead of
        // the text area selection.
        copy.actionPerformed(new ActionEvent(menu.getComponent(items.size() - 1), ActionEvent.ACTION_PERFORMED, "copy"));
        assertEquals("a b", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        assertNull(SelectedTextUtils.getSelectedTextFromContextMenu(builder.buildContextMenu(actions, null)));
        // A target with no link and no text gives two entries fewer than the link menu above, 10
        // against 12.
        assertEquals(10, builder.buildContextMenu(actions, new ContextMenuTargetData(null, null)).getComponentCount());
        // With no actions at all there is no menu.
        assertNull(builder.buildContextMenu(null, null));
        HtmlActions empty = new HtmlActions() {
            public Map<StandardHtmlActionId, ? extends Action> getBasicActions() { return Collections.emptyMap(); }
            public HtmlActionGroups getCustomActionGroups() { return null; }
            public void removeNavigationActions() { }
            public void dispose() { }
        };
        // Actions that hold nothing also give a null menu, even for a target that has text.
        assertNull(new DefaultContextMenuBuilder().buildContextMenu(empty, new ContextMenuTargetData(null, "x")));
    }

    @Test
    public void dummyComponentShowsSources() throws Exception {
        JTextArea text = new JTextArea();
        DummyHtmlComponent dummy = new DummyHtmlComponent(new JPanel(), text);
        final BlockingQueue<PageChangedEvent> events = new LinkedBlockingQueue<PageChangedEvent>();
        final List<Boolean> onEdt = new ArrayList<Boolean>();
        dummy.addPageChangedListener(e -> {
            onEdt.add(SwingUtilities.isEventDispatchThread());
            events.add(e);
        });
        File page = fTemp.newFile("page.html");
        Files.write(page.toPath(), "<html><head><title>My Page</title></head></html>".getBytes(StandardCharsets.UTF_8));
        FileUrl url = new FileUrl(page);
        dummy.setCurrentLocation(url);
        assertEquals("<html><head><title>My Page</title></head></html>\n", text.getText());
        assertEquals("My Page", dummy.getTitle());
        assertEquals(url.toString(), dummy.getCurrentLocation());
        PageChangedEvent event = events.poll(5, TimeUnit.SECONDS);
        assertEquals(url, event.getNewUrl());
        assertNull(event.getOldUrl());
        // The event's title is the file's canonical path, not the title parsed from the page.
        assertEquals(page.getCanonicalPath(), event.getTitle());

        Files.write(page.toPath(), "<p>changed</p>".getBytes(StandardCharsets.UTF_8));
        dummy.reload();
        assertEquals("<p>changed</p>\n", text.getText());
        // After reload the new contents have no title element, so the title becomes empty.
        assertEquals("", dummy.getTitle());

        dummy.setCurrentLocation("http://x.com/a");
        assertEquals("No web access implemented in DummyHtmlComponent. Attempted to access: 'http://x.com/a'.", text.getText());
        // The event for the web location carries the previous file URL as its old URL.
        assertEquals(url, events.poll(5, TimeUnit.SECONDS).getOldUrl());
        dummy.setCurrentLocation("myapp:cmd");
        assertEquals("myapp:cmd", text.getText());
        dummy.setCurrentLocation(new FileUrl(new File(fTemp.getRoot(), "missing.html")));
        // A file that does not exist leaves the text area and the title empty.
        assertEquals("", text.getText());
        assertEquals("", dummy.getTitle());
        assertNotNull(events.poll(5, TimeUnit.SECONDS));
        assertNotNull(events.poll(5, TimeUnit.SECONDS));
        // Four location changes gave four events, each delivered on the event dispatch thread.
        assertEquals(Arrays.asList(true, true, true, true), onEdt);
        // The dummy runs no scripts and gives an empty result.
        assertEquals("", HtmlUtils.executeScript(dummy, "1+1", 5000));
    }
}
