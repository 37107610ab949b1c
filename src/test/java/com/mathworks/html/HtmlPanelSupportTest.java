/*
 * Runs HtmlPanel over a recording back end built by a fake factory, with no browser engine
 * involved. Checks how panel calls reach the back end (URL versus string overloads, ignored null
 * HTML, selected text normalized), that a caller's request handler joins the panel's chain, that a
 * popup listener becomes a NewBrowserListener, that disableNavigation blocks navigation and strips
 * actions, the fallback resource directory, and BrowserSettings key and value checks. The factory
 * keeps the support and listeners it built so tests can inspect them after constructing the panel.
 */
package com.mathworks.html;

import static org.junit.Assert.*;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

/** HtmlPanel over a caller's own back end (J02), resource directory (J03), disableNavigation (J09), BrowserSettings (J56). */
public class HtmlPanelSupportTest {

    /** An engine-free back end that records what HtmlPanel hands on. */
    static class FakeSupport extends AbstractHtmlPanelSupport implements BrowserNavigator {
        /**
         * Every forwarded call is logged as "kind:argument" so tests can check what reached the
         * back end and in which order.
         */
        final List<String> fCalls = new ArrayList<String>();
        final JPanel fComponent = new JPanel();
        /**
         * What getSelectedText reports; tests set it to a no-break-space string or null.
         */
        String fSelection;

        FakeSupport(BrowserListeners listeners) { super(listeners); }

        @Override protected HtmlActionGroups getBrowserImplementationActions() { return null; }
        public JComponent getComponent() { return fComponent; }
        public HtmlPanel.BrowserType getBrowserType() { return null; }
        public boolean isInitialized() { return true; }
        /**
         * The support acts as its own navigator, so navigation calls land in the same log.
         */
        public BrowserNavigator getNavigator() { return this; }
        public String getTitle() { return "t"; }
        public void executeScript(String script, HtmlDataListener<String> callback) { fCalls.add("script:" + script); }
        public void getSelectedText(HtmlDataListener<String> callback) { callback.dataRetrieved(fSelection); }
        public String getHtmlText() { return ""; }
        public boolean isPrintingSupported() { return false; }
        public void print(HtmlDataListener<Boolean> callback) { }
        public void saveAs(File destination) { }
        public void dispose() { fCalls.add("dispose"); }
        public void setContextMenuHandler(HtmlPanelContextMenuHandler handler) { }
        public HtmlFindInPage getFindInPage() { return null; }
        public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() { return Collections.emptyMap(); }
        public HtmlComponentIdentifier getId() { return null; }
        public void setHtmlText(String htmlText) { fCalls.add("html:" + htmlText); }
        public void setCurrentLocation(String url) { fCalls.add("string:" + url); }
        public void setCurrentLocation(Url url) { fCalls.add("url:" + url); }
        public Url getCurrentLocation() { return null; }
        /**
         * Navigation is always possible here, so a false canGoBack from the panel can only come
         * from the panel itself.
         */
        public boolean canGoBack() { return true; }
        public void goBack() { fCalls.add("back"); }
        public boolean canGoForward() { return true; }
        public void goForward() { fCalls.add("forward"); }
        public void reload() { fCalls.add("reload"); }
        public void addLoadFailureHandlers(LoadFailureHandlerMap handlers) { }
    }

    static class FakeFactory implements HtmlPanelSupportFactory {
        FakeSupport fSupport;
        BrowserListeners fListeners;

        /**
         * Keeps the listeners and support the panel is built with, for use after the panel's
         * constructor returns.
         */
        public HtmlPanelSupport buildSupport(BrowserListeners listeners) {
            fListeners = listeners;
            return fSupport = new FakeSupport(listeners);
        }

        public void doWhenPanelCreated(ComponentCreatedListener listener) { }
    }

    @Test
    public void customBackEndReceivesPanelCalls() throws Exception {
        FakeFactory factory = new FakeFactory();
        HtmlPanel panel = new HtmlPanel(factory);
        FakeSupport support = factory.fSupport;
        // The support's component becomes the first child of the panel's component.
        assertSame(support.fComponent, panel.getComponent().getComponent(0));
        // A back end with no current location shows up as an empty string.
        assertEquals("", panel.getCurrentLocation());

        panel.setCurrentLocation("http://example.com/a.html");
        // A parsable address reaches the Url overload; "not a url" goes to the String overload
        // instead.
        panel.setCurrentLocation("not a url");
        // Null HTML is not passed on, which is why the third logged call is the "<b>x</b>" one.
        panel.setHtmlText(null);
        panel.setHtmlText("<b>x</b>");
        panel.executeScript("1+1");
        assertEquals("url:http://example.com/a.html", support.fCalls.get(0));
        assertTrue(support.fCalls.get(1).startsWith("string:"));
        assertEquals("html:<b>x</b>", support.fCalls.get(2));
        assertEquals("script:1+1", support.fCalls.get(3));

        final String[] selection = new String[1];
        support.fSelection = "a\u00a0b";
        panel.getSelectedText(data -> selection[0] = data);
        // The no-break space comes back as a plain space, and a null selection below comes back as
        // "".
        assertEquals("a b", selection[0]);
        support.fSelection = null;
        panel.getSelectedText(data -> selection[0] = data);
        assertEquals("", selection[0]);

        // The caller's handler is asked after the panel's own ones.
        final List<Url> seen = new ArrayList<Url>();
        panel.addRequestHandler(request -> seen.add(request.getUrl()));
        // The chain built into the listeners the factory received; the added handler is consulted
        // once per request.
        RequestHandler chain = factory.fListeners.getRequestHandler();
        chain.handleRequest(new BrowserRequest(BrowserRequest.Origin.SET_LOCATION, Url.parse("http://example.com/b.html"), null));
        assertEquals(1, seen.size());

        panel.dispose();
        assertTrue(support.fCalls.contains("dispose"));
    }

    @Test
    public void deprecatedPopupListenerIsWrapped() {
        FakeFactory factory = new FakeFactory();
        HtmlPanel panel = new HtmlPanel(factory);
        final JFrame frame = new JFrame();
        // The listener only returns a frame; the wrapper built by setPopupWindowListener makes it
        // a NewBrowserListener.
        panel.setPopupWindowListener(newPanel -> frame);
        NewBrowserListener listener = factory.fListeners.getNewBrowserListener();
        // The wrapper accepts every new-browser request, here even a null one.
        assertTrue(listener.newBrowserRequested(null));
        HtmlPanel popup = new HtmlPanel(new FakeFactory());
        HtmlContainer container = listener.afterNewBrowserCreated(null, popup);
        assertSame(frame, container.getContainer());
        // The wrapper shows the frame returned by the old-style listener.
        assertTrue(frame.isVisible());
        frame.dispose();
    }

    @Test
    public void disableNavigationLocksThePanel() {
        FakeFactory factory = new FakeFactory();
        HtmlPanel panel = new HtmlPanel(factory);
        BasicHtmlActions before = new BasicHtmlActions(panel, new DefaultHtmlActionLabels());
        panel.setActions(before);
        panel.setHomeUrl("http://example.com/home");
        assertTrue(before.getBasicActions().containsKey(StandardHtmlActionId.HOME));
        assertTrue(panel.canGoBack());
        // After this, back, forward and reload are not forwarded, and canGoBack and canGoForward
        // answer false though the back end allows both.
        panel.disableNavigation();
        panel.goBack();
        panel.goForward();
        panel.reload();
        assertFalse(panel.canGoBack());
        assertFalse(panel.canGoForward());
        assertTrue(factory.fSupport.fCalls.isEmpty());
        // Navigation and Home actions are removed from actions already set on the panel.
        assertFalse(before.getBasicActions().containsKey(StandardHtmlActionId.GO_BACK));
        assertFalse(before.getBasicActions().containsKey(StandardHtmlActionId.HOME));

        // Actions set later are stripped too, but the location can still be set.
        BasicHtmlActions after = new BasicHtmlActions(panel, new DefaultHtmlActionLabels());
        panel.setActions(after);
        // Actions set after disabling lose their navigation entries too, while Copy stays.
        assertFalse(after.getBasicActions().containsKey(StandardHtmlActionId.RELOAD));
        assertTrue(after.getBasicActions().containsKey(StandardHtmlActionId.COPY));
        panel.setCurrentLocation("http://example.com/");
        // Setting a location still reaches the back end, as the only logged call.
        assertEquals(1, factory.fSupport.fCalls.size());
    }

    @Test
    public void resourceDirectory() throws Exception {
        // With no directory set, the panel falls back to "mw_htmlpanel" under java.io.tmpdir and
        // creates it.
        HtmlPanel.setResourceDirectory(null);
        File fallback = HtmlPanel.getResourceDirectory();
        assertEquals(new File(System.getProperty("java.io.tmpdir"), "mw_htmlpanel"), fallback);
        assertTrue(fallback.isDirectory());
    }

    @Test
    public void browserSettingsValidateKeysAndValues() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // BrowserSettings reports bad keys and values on standard output, so it is captured and
        // restored in finally.
        System.setOut(new PrintStream(buffer, true));
        try {
            BrowserSettings.setProperty("JxBrowser.JavaScriptErrors", "CONSOLE");
            // A known key with an allowed value prints nothing.
            assertEquals("", buffer.toString());
            BrowserSettings.setProperty("JxBrowser.JavaScriptErrors", "LOUD");
            assertTrue(buffer.toString().contains("Unexpected value \"LOUD\""));
            BrowserSettings.setProperty("No.Such.Key", "1");
            assertTrue(buffer.toString().contains("Unknown browser property \"No.Such.Key\""));
        } finally {
            System.setOut(out);
        }
        // An unknown key is reported but still stored and readable.
        assertEquals("1", BrowserSettings.getProperty("No.Such.Key"));
        BrowserSettings.removeProperty("No.Such.Key");
        BrowserSettings.removeProperty("JxBrowser.JavaScriptErrors");
        // A removed key reads back as an empty string.
        assertEquals("", BrowserSettings.getProperty("No.Such.Key"));
        assertTrue(BrowserSettings.getSupportedValues("JxBrowser.BrowserType").contains("Mozilla"));
        assertFalse(BrowserSettings.getSupportedValues("JxBrowser.BrowserType").contains("IE"));
        assertTrue(BrowserSettings.getSupportedValues("nothing").isEmpty());
        // Exactly two properties are known to BrowserSettings.
        assertEquals(2, BrowserSettings.getAllSupportedProperties().size());
    }
}
