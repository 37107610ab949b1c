/*
 * Drives a Chromium HtmlPanel through its Swing side and the outside world: synthetic mouse events
 * on the JEditorPane inside the panel, printing, saving, the clipboard, context menus, forms, new
 * windows, an HTTP proxy and TLS certificate prompts. Positions for mouse events come from pane()
 * and at(), which wait for the rendered document and map a piece of its text to a point; mouse()
 * then dispatches the event on the event thread. The proxy test sets static proxy settings before
 * rebuilding the panel and clears them in finally.
 */
package com.mathworks.html.jxbrowser.chromium;

import static com.mathworks.html.jxbrowser.LegacyPanels.*;
import static org.junit.Assert.*;

import com.mathworks.html.*;
import com.sun.net.httpserver.*;
import com.teamdev.jxbrowser.chromium.*;
import java.awt.*;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import javax.swing.*;
import org.junit.Test;

/** The view, windows, printing, saving, network and security of a Chromium HtmlPanel (issue 5 jobs). */
public class ChromiumWindowTest extends ChromiumPanelTestBase {

    /**
     * Waits until the pane's document holds some text, so positions computed from it are
     * meaningful.
     */
    private JEditorPane pane() throws Exception {
        JEditorPane p = find(panel.getComponent(), JEditorPane.class);
        until("page shown", () -> p.getDocument().getLength() > 0);
        return p;
    }

    private Point at(JEditorPane p, String text) throws Exception {
        Point[] pt = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // An offset one past the start of the first occurrence lands inside the first
                // character rather than on its left edge; if the text is absent, indexOf gives -1
                // and the offset becomes 0.
                Rectangle r = p.modelToView2D(p.getDocument().getText(0, p.getDocument().getLength()).indexOf(text) + 1).getBounds();
                // The point is the left edge of that character, vertically centred on its line.
                pt[0] = new Point(r.x, r.y + r.height / 2);
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        return pt[0];
    }

    private static void mouse(JEditorPane p, int id, Point pt, int button) throws Exception {
        // One click, no modifiers; the event is a popup trigger only for button 3, which the
        // right-click test relies on.
        SwingUtilities.invokeAndWait(() -> p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), 0, pt.x, pt.y, 1, button == 3, button)));
    }

    @Test public void hoveringShowsAndClickingFollowsLinks() throws Exception {
        BlockingQueue<String> status = new LinkedBlockingQueue<>();
        BlockingQueue<BrowserRequest> requests = new LinkedBlockingQueue<>();
        panel.addStatusTextListener(e -> status.add(e.getStatusText()));
        // add always returns true on this unbounded queue, so the handler records every request
        // and returns false, cancelling none.
        panel.addRequestHandler(r -> !requests.add(r));
        // The page is loaded from a plain path; its first link has %20 in it and the second points
        // at another temp file.
        panel.setCurrentLocation(file("links.html", "<title>links</title><p>Go <a href='http://example.com/a%20b.html'>there</a> now or <a href='"
                + file("n.html", "<title>next</title>").toURI() + "'>yonder</a> <a href='#end'>down</a></p>").getPath());
        page();
        JEditorPane p = pane();
        mouse(p, MouseEvent.MOUSE_MOVED, at(p, "there"), 0);
        // Hovering a link shows its URL as status text, with %20 decoded to a space.
        assertEquals("http://example.com/a b.html", status.poll(5, TimeUnit.SECONDS));
        mouse(p, MouseEvent.MOUSE_MOVED, at(p, "now"), 0);
        // Moving onto plain text clears the status to an empty string.
        assertEquals("", status.poll(5, TimeUnit.SECONDS));
        // Clicking the #end anchor gives one page change of the TARGET part, with the title kept.
        mouse(p, MouseEvent.MOUSE_CLICKED, at(p, "down"), 1);
        PageChangedEvent anchor = page();
        assertEquals("links", anchor.getTitle());
        assertTrue(anchor.getNewUrl().toString(), anchor.isChangeOfUrlParts(Url.UrlPart.TARGET));
        assertNull("an in-page move, not a load", pages.poll(500, TimeUnit.MILLISECONDS));
        // Drops requests recorded so far, so the next poll sees the request from the yonder click.
        requests.clear();
        mouse(p, MouseEvent.MOUSE_CLICKED, at(p, "yonder"), 1);
        assertEquals("next", page().getTitle());
        assertEquals(BrowserRequest.Origin.USER_INTERACTION, requests.poll(5, TimeUnit.SECONDS).getOrigin());
    }

    @Test public void printAsksThePrintHandlerWhichCancelsWithoutPrinter() throws Exception {
        // print reports its outcome through the listener: false here on a live page, and false
        // again once the panel is disposed.
        assertTrue(panel.isPrintingSupported());
        show("<p>paper</p>");
        assertFalse(await(panel::print));
        panel.dispose();
        assertFalse("no longer active", await(panel::print));
    }

    @Test public void lateDisposeRunsUnderTheBrowserLock() throws Exception {
        Browser b = find(panel.getComponent(), com.teamdev.jxbrowser.chromium.swing.BrowserView.class).getBrowser();
        BlockingQueue<Boolean> locked = new LinkedBlockingQueue<>();
        // Records, on whatever thread disposes the Browser, whether that thread holds the
        // Browser's monitor.
        b.addDisposeListener(e -> locked.add(Thread.holdsLock(b)));
        // Waits 1.6 s so the dispose comes well after the panel was built.
        Thread.sleep(1600);
        panel.dispose();
        assertEquals(Boolean.TRUE, locked.poll(5, TimeUnit.SECONDS));
    }

    @Test public void saveAsWritesHtmlAndResourceFolder() throws Exception {
        show("<p>keep me</p>");
        File out = new File(tmp.getRoot(), "page.html");
        // Saving writes the page as UTF-8 HTML beside a folder named after the file with _files
        // appended, here page_files.
        panel.saveAs(out);
        assertTrue(new String(java.nio.file.Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("keep me"));
        assertTrue(new File(tmp.getRoot(), "page_files").isDirectory());
        try {
            // A missing parent directory must surface as AccessDeniedException; any other
            // exception fails the test, and no exception at all reaches fail().
            panel.saveAs(new File(tmp.getRoot(), "no/such/page.html"));
            fail();
        } catch (AccessDeniedException expected) {
        }
    }

    @Test public void copyActionCopiesTheSelection() throws Exception {
        panel.setActions(new BasicHtmlActions(panel, new DefaultHtmlActionLabels()));
        show("<p>one <i>alpha</i> two</p>");
        Action copy = panel.getBrowserSuppliedStandardActions().get(StandardHtmlActionId.COPY);
        assertFalse("nothing selected", copy.isEnabled());
        // A search with no options is case-insensitive, so "ALPHA" selects "alpha" and enables
        // copy.
        assertTrue(await(l -> panel.findInPage("ALPHA", EnumSet.noneOf(FindOption.class), l)));
        assertTrue(copy.isEnabled());
        SwingUtilities.invokeAndWait(() -> copy.actionPerformed(null));
        // The clipboard gets the page's own text, lower case as written, not the search string.
        assertEquals("alpha", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // An empty search with no listener clears the selection; copy is checked at once, with no
        // wait.
        panel.findInPage("", EnumSet.noneOf(FindOption.class), null);
        assertFalse(copy.isEnabled());
    }

    @Test public void rightClickBuildsTheContextMenu() throws Exception {
        panel.setActions(new BasicHtmlActions(panel, new DefaultHtmlActionLabels()));
        BlockingQueue<Object> built = new LinkedBlockingQueue<>();
        // Builds the default menu itself and records the target, then the menu, in that order; the
        // test reads them back in the same order.
        panel.setHtmlContextMenuBuilder((actions, target) -> {
            JPopupMenu m = new DefaultContextMenuBuilder().buildContextMenu(actions, target);
            built.add(target);
            built.add(m);
            return null;
        });
        show("<p>see <a href='sub/next.html'>next</a> and more text</p>");
        // Selecting "more" first means the link's context target also reports that selection.
        assertTrue(await(l -> panel.findInPage("more", EnumSet.noneOf(FindOption.class), l)));
        JEditorPane p = pane();
        mouse(p, MouseEvent.MOUSE_PRESSED, at(p, "next"), 3);
        ContextMenuTargetData t = (ContextMenuTargetData) built.poll(5, TimeUnit.SECONDS);
        assertTrue(t.isLinkClick());
        // The relative link resolves against a base whose path ends in /mw_htmlpanel/, the base
        // used for HTML set as text.
        assertTrue(t.getLinkClickUrl().toString(), t.getLinkClickUrl().toString().endsWith("/mw_htmlpanel/sub/next.html"));
        assertEquals("more", t.getSelectedText());
        List<Action> items = new ArrayList<>();
        // Collects the actions behind the menu's JMenuItem children, skipping separators and other
        // components.
        for (Component c : ((JPopupMenu) built.poll(5, TimeUnit.SECONDS)).getComponents()) if (c instanceof JMenuItem) items.add(((JMenuItem) c).getAction());
        HtmlActionGroups groups = panel.getBrowserSuppliedActions();
        assertTrue(items.contains(groups.getCustomActionGroup(BasicHtmlActions.ZOOM_ACTIONS).getCustomAction(BasicHtmlActions.ZOOM_IN_ACTION_ID)));
        assertTrue(items.contains(groups.getCustomActionGroup(BasicHtmlActions.NEW_BROWSER_ACTIONS).getCustomAction(BasicHtmlActions.NEW_TAB_ACTION_ID)));
        // A right press on plain text yields a target that is not a link click.
        mouse(p, MouseEvent.MOUSE_PRESSED, at(p, "text"), 3);
        t = (ContextMenuTargetData) built.poll(5, TimeUnit.SECONDS);
        assertFalse(t.isLinkClick());
    }

    @Test public void formsSubmitToCustomProtocol() throws Exception {
        BlockingQueue<CustomProtocolUrl> got = new LinkedBlockingQueue<>();
        panel.addRequestHandler(new CustomProtocolRequestHandler("myproto") {
            protected void handleMatchedRequest(BrowserRequest r, CustomProtocolUrl u) { got.add(u); }
        });
        show("<form action='myproto:submit' method='post'><input name='q' value='v 1'><input type='submit' value='Go'></form>");
        // After the handler is registered, the HTML kept by the panel contains the marker
        // mwcustomprotocol#0.
        assertTrue(panel.getHtmlText(), panel.getHtmlText().contains("mwcustomprotocol#0"));
        JEditorPane p = pane();
        // The submit input is rendered as a Swing JButton inside the pane, which may appear only
        // after layout, so the test polls for it.
        until("form shown", () -> find(p, JButton.class) != null);
        SwingUtilities.invokeAndWait(() -> find(p, JButton.class).doClick());
        CustomProtocolUrl u = got.poll(5, TimeUnit.SECONDS);
        assertEquals("submit", u.getCommand());
        // The posted field arrives as a parameter with its space decoded.
        assertEquals("v 1", u.getParameterValue("q"));
    }

    @Test public void newBrowserAndDeprecatedPopupListeners() throws Exception {
        BlockingQueue<Object> seen = new LinkedBlockingQueue<>();
        show("<p>opener</p>");
        File target = file("popup.html", "<title>popup</title>");
        // Frames existing now are remembered, so the popup is found as a new frame with the
        // default popup name.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        panel.executeScript("window.open('" + target.toURI() + "')");
        until("popup shown", () -> Arrays.stream(Frame.getFrames()).anyMatch(f -> !before.contains(f) && DefaultNewBrowserListener.POPUP_FRAME_NAME.equals(f.getName()) && f.isShowing()));
        // Every new frame gets a closing event and is disposed, so it doesn't linger into the next
        // part.
        for (Frame f : Frame.getFrames()) if (!before.contains(f)) SwingUtilities.invokeAndWait(() -> { f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)); f.dispose(); });
        panel.setNewBrowserListener(new NewBrowserListener() {
            // Accepting the request lets the panel build the new browser; the listener wraps it in
            // a DefaultHtmlContainer on a plain JPanel.
            public boolean newBrowserRequested(NewBrowserEvent e) { seen.add(e); return true; }
            public HtmlContainer afterNewBrowserCreated(NewBrowserEvent e, HtmlPanel p) { seen.add(p); return new DefaultHtmlContainer(new JPanel(), p); }
        });
        panel.executeScript("window.open('" + target.toURI() + "')");
        NewBrowserEvent e = (NewBrowserEvent) seen.poll(5, TimeUnit.SECONDS);
        assertEquals(NewBrowserEvent.NewBrowserType.POPUP_WINDOW, e.getNewBrowserType());
        assertTrue(e.getRequestedUrl().toString().endsWith("popup.html"));
        HtmlPanel opened = (HtmlPanel) seen.poll(5, TimeUnit.SECONDS);
        until("popup loaded", () -> "popup".equals(opened.getTitle()));
        // Opening the popup must not change the opener's page.
        assertTrue("the opener stays", pages.isEmpty());
        opened.dispose();
        BlockingQueue<HtmlPanel> popups = new LinkedBlockingQueue<>();
        // The third open is expected to reach this popup-window listener, which receives the new
        // panel and hosts it in a bare JWindow.
        panel.setPopupWindowListener(p -> { popups.add(p); return new JWindow(); });
        panel.executeScript("window.open('" + target.toURI() + "')");
        HtmlPanel popup = popups.poll(5, TimeUnit.SECONDS);
        until("popup loaded", () -> "popup".equals(popup.getTitle()));
        popup.dispose();
    }

    @Test public void newTabAndWindowActions() throws Exception {
        BlockingQueue<NewBrowserEvent> seen = new LinkedBlockingQueue<>();
        panel.setNewBrowserListener(new NewBrowserListener() {
            // Refusing every request means afterNewBrowserCreated must never run.
            public boolean newBrowserRequested(NewBrowserEvent e) { seen.add(e); return false; }
            public HtmlContainer afterNewBrowserCreated(NewBrowserEvent e, HtmlPanel p) { throw new AssertionError("refused"); }
        });
        HtmlActionGroup g = panel.getBrowserSuppliedActions().getCustomActionGroup(BasicHtmlActions.NEW_BROWSER_ACTIONS);
        g.getCustomAction(BasicHtmlActions.NEW_TAB_ACTION_ID).actionPerformed(null);
        g.getCustomAction(BasicHtmlActions.NEW_WINDOW_ACTION_ID).actionPerformed(null);
        NewBrowserEvent tab = seen.poll(5, TimeUnit.SECONDS), win = seen.poll(5, TimeUnit.SECONDS);
        assertEquals(NewBrowserEvent.NewBrowserType.NEW_TAB, tab.getNewBrowserType());
        assertEquals(NewBrowserEvent.NewBrowserType.NEW_WINDOW, win.getNewBrowserType());
        // Browsers opened by the actions carry no requested URL, and a new tab is to be selected.
        assertNull(tab.getRequestedUrl());
        assertTrue(tab.isSelectBrowser());
        show("<p><a href='x.html'>link</a></p>");
        JEditorPane p = pane();
        Point pt = at(p, "link");
        // Ctrl-click, then Shift-click with the left button, followed by a middle click; the
        // expected events are NEW_TAB, NEW_WINDOW, then one whose URL ends in /x.html.
        for (int m : new int[] {InputEvent.CTRL_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK})
            SwingUtilities.invokeAndWait(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, m, pt.x, pt.y, 1, false, MouseEvent.BUTTON1)));
        mouse(p, MouseEvent.MOUSE_CLICKED, pt, MouseEvent.BUTTON2);
        assertEquals(NewBrowserEvent.NewBrowserType.NEW_TAB, seen.poll(5, TimeUnit.SECONDS).getNewBrowserType());
        assertEquals(NewBrowserEvent.NewBrowserType.NEW_WINDOW, seen.poll(5, TimeUnit.SECONDS).getNewBrowserType());
        assertTrue(seen.poll(5, TimeUnit.SECONDS).getRequestedUrl().toString().endsWith("/x.html"));
    }

    @Test public void proxyAuthenticationAsksTheFailureHandler() throws Exception {
        // A proxy on a free loopback port, with a backlog of 10.
        ServerSocket proxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        List<String> auths = new CopyOnWriteArrayList<>();
        Thread server = new Thread(() -> {
            // Serves up to ten connections, one request each: the headers are read to the blank
            // line and the Proxy-Authorization value is recorded, or "null" if absent.
            for (int n = 0; n < 10; n++) try (Socket s = proxy.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String line, auth = null;
                while ((line = in.readLine()) != null && !line.isEmpty())
                    if (line.toLowerCase().startsWith("proxy-authorization:")) auth = line.substring(20).trim();
                auths.add(String.valueOf(auth));
                // Only Basic ann:pw is accepted; anything else gets 407 with a Basic challenge.
                boolean ok = ("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes())).equals(auth);
                String body = "<title>via proxy</title>";
                // Content-Length uses the character count, which matches the bytes because the
                // body is ASCII written as ISO-8859-1.
                s.getOutputStream().write(((ok ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 407 Auth\r\nProxy-Authenticate: Basic realm=\"p\"\r\n")
                        + "Content-Type: text/html\r\nConnection: close\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) { return; }
        });
        // A daemon thread won't keep the JVM alive if it is still blocked in accept.
        server.setDaemon(true);
        server.start();
        BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        try {
            // Starts with the wrong password; the failure handler below supplies the right one and
            // records which proxy host asked.
            ProxySettings.configureProxy("127.0.0.1", proxy.getLocalPort(), "ann", "wrong");
            ProxySettings.setAuthenticationFailureHandler((owner, settings, data) -> { asked.add(settings.getHost()); data.dataRetrieved(new ProxyCredentials("ann", "pw")); });
            // The panel is rebuilt after the static proxy settings are set.
            disposePanel();
            panel = newPanel();
            panel.setCurrentLocation("http://example.test/first");
            panel.setCurrentLocation("http://example.test/second");
            assertEquals("via proxy", page().getTitle());
            assertEquals("127.0.0.1", asked.poll(1, TimeUnit.SECONDS));
            // The proxy must have seen, in order: no credentials, ann:wrong, no credentials,
            // ann:pw.
            assertEquals(Arrays.asList("null", "Basic " + Base64.getEncoder().encodeToString("ann:wrong".getBytes()), "null",
                    "Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes())), auths);
        } finally {
            // Static proxy state is cleared for later tests; closing the socket makes accept
            // throw, which ends the server thread.
            ProxySettings.clearProxySettings();
            ProxySettings.setAuthenticationFailureHandler(null);
            proxy.close();
        }
    }

    @Test public void certificateErrorsFollowTheRules() throws Exception {
        HttpServer server = serve(tls(), x -> {
            byte[] b = ("<title>secure " + x.getRequestURI().getPath() + "</title>").getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        try {
            String base = "https://localhost:" + server.getAddress().getPort();
            // A filter accepting URLs that contain /allowed lets that page load.
            CertificateErrorRules.addUrlFilter(u -> u.toString().contains("/allowed"));
            panel.setCurrentLocation(base + "/allowed");
            assertEquals("secure /allowed", page().getTitle());
            panel.setCurrentLocation(base + "/refused");
            // Queued right after the refused load; it must be the next page shown.
            panel.setHtmlText("<title>after</title>");
            boolean asked = false;
            PageChangedEvent e = null;
            // Up to 100 rounds of about 100 ms each: every round may answer a dialog and checks
            // for a page, and asked stays true once any dialog was answered.
            for (int i = 0; i < 100 && e == null; i++) {
                asked |= closeDialog();
                e = pages.poll(100, TimeUnit.MILLISECONDS);
            }
            assertTrue("no filter accepts it: the user is asked", asked);
            assertEquals("refused, so the next page follows", "after", e.getTitle());
        } finally {
            server.stop(0);
        }
    }

    /** Answers "No" to a confirm dialog that has been showing since the previous call. */
    private boolean closeDialog() throws Exception {
        // A dialog is answered only on its second sighting: the first call stores it in shown, and
        // a later call that finds the same pane sets NO_OPTION, so each answer comes at least one
        // round after the dialog appeared.
        boolean[] closed = {false};
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                // Only showing JDialogs are searched for a JOptionPane.
                JOptionPane o = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
                if (o != null && o == shown) { o.setValue(JOptionPane.NO_OPTION); closed[0] = true; }
                else if (o != null) shown = o;
            }
        });
        return closed[0];
    }

    /**
     * The option pane seen on the previous call; read and written only on the event thread.
     */
    private JOptionPane shown;
}
