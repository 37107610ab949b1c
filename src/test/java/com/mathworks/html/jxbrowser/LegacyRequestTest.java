/*
 * Drives legacy-engine panels through zoom, history, request handlers, page-script callbacks, file
 * opening, script-error prompts and preference set-up, and checks the visible effects. Most tests
 * load a page, wait for its PageChangedEvent from the pages queue, and poll with until, because
 * the engine reports results on other threads. Some tests change process-wide state: the default
 * file opener, BrowserSettings properties, System.out and a logger's handlers.
 */
package com.mathworks.html.jxbrowser;

import static org.junit.Assert.*;

import com.mathworks.html.*;
import com.teamdev.jxbrowser.prompt.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.logging.*;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

/** Actions, zoom, request handlers, script errors and engine set-up on the legacy engine. */
public class LegacyRequestTest extends LegacyPanels {

    /**
     * The page starts at a 16-point font, so each zoom level is a multiple of 16: 110% is 17.6,
     * 120% is 19.2 and 20% is 3.2. Fifteen Ctrl+minus presses in 10% steps would go below zero
     * from 120%. Landing on 20% after one zoom-in means zooming out stopped at a lower bound.
     */
    @Test
    public void j19ZoomKeysAndActions() throws Exception {
        HtmlPanel p = panel();
        p.getBrowserSuppliedActions(); // asked before the deferred set-up has made the zoom handler
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setHtmlText(page("Z", "zoom"));
        next(q);
        JEditorPane view = find(p.getComponent(), JEditorPane.class);
        until("initial font", () -> view.getFont().getSize2D() == 16f);
        HtmlActionGroup zoom = p.getBrowserSuppliedActions().getCustomActionGroup(BasicHtmlActions.ZOOM_ACTIONS);
        zoom.getCustomAction(BasicHtmlActions.ZOOM_IN_ACTION_ID).actionPerformed(new ActionEvent(view, 0, "in"));
        until("zoom 110", () -> Math.abs(view.getFont().getSize2D() - 17.6f) < 0.01);
        JxBrowserSwingComponent c = find(p.getComponent(), JxBrowserSwingComponent.class);
        // Together these two presses must raise the zoom by exactly one step, from 110% to 120%.
        // If both or neither zoomed, the font would never reach 19.2 and the wait would time out.
        press(c, 0, KeyEvent.VK_EQUALS);
        press(c, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_EQUALS);
        until("zoom 120", () -> Math.abs(view.getFont().getSize2D() - 19.2f) < 0.01);
        for (int i = 0; i < 15; i++) press(c, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_MINUS);
        zoom.getCustomAction(BasicHtmlActions.ZOOM_IN_ACTION_ID).actionPerformed(new ActionEvent(view, 0, "in"));
        until("zoom 20", () -> Math.abs(view.getFont().getSize2D() - 3.2f) < 0.01);
    }

    /**
     * Calls each registered key listener directly with a KEY_PRESSED event. The handlers run
     * synchronously on the calling thread rather than through the AWT event queue.
     */
    private static void press(JxBrowserSwingComponent c, int modifiers, int key) {
        KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : c.getKeyListeners()) l.keyPressed(e);
    }

    /**
     * After A then B are loaded, only back is possible. Going back must show A again and flip the
     * states: forward becomes enabled and back does not, since A is the first history entry.
     */
    @Test
    public void j22BackForwardActionsFollowHistory() throws Exception {
        HtmlPanel p = panel();
        BasicHtmlActions actions = new BasicHtmlActions(p, new DefaultHtmlActionLabels());
        p.setActions(actions);
        Action back = actions.getBasicActions().get(StandardHtmlActionId.GO_BACK);
        Action forward = actions.getBasicActions().get(StandardHtmlActionId.GO_FORWARD);
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setCurrentLocation(file("j22/a.html", page("A", "")).getPath());
        next(q);
        p.setCurrentLocation(file("j22/b.html", page("B", "")).getPath());
        next(q);
        until("back enabled", back::isEnabled);
        assertFalse(forward.isEnabled());
        back.actionPerformed(new ActionEvent(p, 0, "back"));
        assertEquals("A", next(q).getTitle());
        until("forward enabled", () -> forward.isEnabled() && !back.isEnabled());
    }

    /**
     * The first handler records every request origin and returns true only for blocked.html. The
     * later reload still shows A, so a true return stopped that navigation. Only the myapp:
     * location is expected to reach handleMatchedRequest, so otherapp:ignored adds no command.
     */
    @Test
    public void j26j27RequestHandlers() throws Exception {
        HtmlPanel p = panel();
        List<String> commands = Collections.synchronizedList(new ArrayList<>());
        List<BrowserRequest.Origin> origins = Collections.synchronizedList(new ArrayList<>());
        p.addRequestHandler(r -> {
            origins.add(r.getOrigin());
            return r.getUrl().toString().endsWith("blocked.html");
        });
        p.addRequestHandler(new CustomProtocolRequestHandler("myapp") {
            @Override protected void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url) {
                commands.add(url.getCommand());
            }
        });
        BlockingQueue<PageChangedEvent> q = pages(p);
        File a = file("j26/a.html", page("A", "<a href='blocked.html'>b</a>"));
        p.setCurrentLocation(a.getPath());
        next(q);
        p.setCurrentLocation(file("j26/blocked.html", page("Blocked", "")).getPath());
        p.setCurrentLocation("myapp:doc('x')");
        p.setCurrentLocation("otherapp:ignored");
        until("command", () -> commands.size() == 1);
        assertEquals("doc('x')", commands.get(0));
        JEditorPane view = find(p.getComponent(), JEditorPane.class);
        // Simulates a click on the link, which the first handler should see with the
        // USER_INTERACTION origin. This is distinct from SET_LOCATION for setCurrentLocation and
        // REFRESH for reload.
        view.fireHyperlinkUpdate(new HyperlinkEvent(view, HyperlinkEvent.EventType.ACTIVATED, new URL(a.toURI().toURL(), "blocked.html")));
        until("link click asked", () -> origins.contains(BrowserRequest.Origin.USER_INTERACTION));
        p.reload();
        assertEquals("A", next(q).getTitle());
        assertTrue(p.getCurrentLocation().endsWith("a.html"));
        assertTrue(origins.toString(), origins.containsAll(Arrays.asList(BrowserRequest.Origin.SET_LOCATION, BrowserRequest.Origin.REFRESH)));
    }

    /**
     * The getdata: location reads the text file and passes its contents to the page function named
     * by callback. The quote and newline check that the text reaches the script intact. The
     * unchanged title shows that the location did not replace the page.
     */
    @Test
    public void j29GetdataCallsPageScript() throws Exception {
        HtmlPanel p = showing("G", "<script>var got = null; function store(s) { got = s; }</script>");
        File data = file("j29/data.txt", "line \"one\"\nline two");
        p.setCurrentLocation("getdata:file?path=" + data.getPath() + "&callback=store");
        until("callback", () -> "line \"one\"\nline two".equals(script(p, "got")));
        assertEquals("G", p.getTitle());
    }

    /**
     * Runs the script and blocks on await for its result. Interruption is rethrown unchecked, so
     * callers such as until conditions need not handle it.
     */
    private static String script(HtmlPanel p, String js) {
        try {
            return LegacyPanels.<String>await(l -> p.executeScript(js, l));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Installs a recording opener as the process-wide default. A clicked link to a local PDF
     * should reach openFile, and a remote PDF location should reach openWebUrl, in that order.
     */
    @Test
    public void j30PdfLinkGoesToFileOpener() throws Exception {
        List<Object> opened = Collections.synchronizedList(new ArrayList<>());
        FileExtensionHandler.setDefaultFileOpener(new FileExtensionHandler.FileOpener() {
            public void openWebUrl(WebUrl url) { opened.add(url.toString()); }
            public void openFile(File file) { opened.add(file); }
        });
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        File pdf = file("j30/doc.pdf", "%PDF-1.4");
        File a = file("j30/a.html", page("A", "<a href='doc.pdf'>doc</a>"));
        p.setCurrentLocation(a.getPath());
        next(q);
        JEditorPane view = find(p.getComponent(), JEditorPane.class);
        view.fireHyperlinkUpdate(new HyperlinkEvent(view, HyperlinkEvent.EventType.ACTIVATED, pdf.toURI().toURL()));
        p.setCurrentLocation("http://127.0.0.1:9/remote.pdf");
        until("opened", () -> opened.size() == 2);
        // Canonical files are compared because the path given to the opener may differ in form
        // from the one file returned.
        assertEquals(pdf.getCanonicalFile(), ((File) opened.get(0)).getCanonicalFile());
        assertTrue(opened.get(1).toString().endsWith("/remote.pdf"));
    }

    /**
     * Sends the same error through MWPromptService once per mode, with System.out captured. Text
     * is printed only for the exact value CONSOLE, so mixed-case Console prints nothing. Across
     * all four modes, the recording delegate receives the error exactly once.
     */
    @Test
    public void j37ScriptErrorsReachThePromptService() throws Exception {
        List<ScriptErrorParams> passed = new ArrayList<>();
        ScriptErrorParams err = new ScriptErrorParams("file:/x.html", 7, "boom");
        for (String mode : new String[] {"CONSOLE", "SUPPRESS", "Console", "ALERT"}) {
            BrowserSettings.setProperty("JxBrowser.JavaScriptErrors", mode);
            PrintStream out = System.out;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            System.setOut(new PrintStream(bytes, true));
            try {
                assertEquals(CloseStatus.YES, new MWPromptService(recorder(passed)).scriptErrorRequested(err));
            } finally {
                System.setOut(out);
                BrowserSettings.removeProperty("JxBrowser.JavaScriptErrors");
            }
            String printed = bytes.toString();
            // The mode doubles as the assertion message, so a failure names the mode that
            // misbehaved.
            assertEquals(mode, mode.equals("CONSOLE"), printed.contains("x.html") && printed.contains("7") && printed.contains("boom"));
        }
        assertEquals(Collections.singletonList(err), passed);
    }

    /**
     * Answers every dialog except script errors with null. Script errors are appended to the given
     * list and confirmed with YES.
     */
    private static PromptService recorder(List<ScriptErrorParams> errors) {
        return new PromptService() {
            public void alertRequested(DialogParams p) { }
            public CloseStatus promptRequested(PromptDialogParams p) { return null; }
            public CloseStatus confirmationRequested(DialogParams p) { return null; }
            public CloseStatus loginRequested(LoginParams p) { return null; }
            public CloseStatus badCertificateRequested(DialogParams p) { return null; }
            public CloseStatus scriptErrorRequested(ScriptErrorParams p) {
                errors.add(p);
                return CloseStatus.YES;
            }
        };
    }

    /**
     * The first panel is made before the handler is attached, so set-up from the first creation is
     * not captured. Creating more panels, including one of type Mozilla15, must log nothing. Only
     * the explicit initOnce calls on the two config classes each log the single file-URI
     * preference line.
     */
    @Test
    public void j58PreferenceSetupRunsOnce() throws Exception {
        panel();
        Logger log = Logger.getLogger("org.mozilla.xpcom");
        List<String> prefs = Collections.synchronizedList(new ArrayList<>());
        Handler h = new Handler() {
            public void publish(LogRecord r) { prefs.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        // Lowers the logger's threshold so records at FINE reach the added handler.
        log.setLevel(Level.FINE);
        log.addHandler(h);
        try {
            HtmlPanel p = panel();
            BrowserSettings.setProperty("JxBrowser.BrowserType", "Mozilla15");
            try {
                panel();
            } finally {
                BrowserSettings.removeProperty("JxBrowser.BrowserType");
            }
            p.getTitle();
            assertEquals(Collections.emptyList(), prefs);
            MozillaConfig.initOnce();
            Mozilla15Config.initOnce();
            until("prefs", () -> prefs.size() == 2);
            assertEquals(Collections.nCopies(2, "setBoolPref security.fileuri.strict_origin_policy=0"), prefs);
        } finally {
            log.removeHandler(h);
        }
    }
}
