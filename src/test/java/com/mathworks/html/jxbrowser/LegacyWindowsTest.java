/*
 * Exercises view-level features of the legacy engine: link status text, printing with a
 * system-browser fallback, focus tracking, save-as, copying, view source, context menus, popups,
 * proxies and certificate errors. Each test builds a panel with the inherited helpers and loads
 * either a file or a page served by a local com.sun.net.httpserver server. It then checks
 * callbacks, files on disk, the clipboard or Swing windows. Engine callbacks arrive on other
 * threads, so results are gathered in synchronized lists or blocking queues and awaited with until
 * or timed polls. Proxy settings and the system-browser strategy are reset in finally blocks.
 */
package com.mathworks.html.jxbrowser;

import static org.junit.Assert.*;

import com.mathworks.html.*;
import com.sun.net.httpserver.*;
import com.teamdev.jxbrowser.BrowserServices;

import java.awt.*;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import javax.swing.*;
import javax.swing.event.HyperlinkEvent;

import org.junit.Assume;
import org.junit.Test;

/** View, windows, printing, proxy and certificates on the legacy engine (jobs J13, J20-J25, J32, J34, J36). */
public class LegacyWindowsTest extends LegacyPanels {

    /**
     * The file is literally named my%20doc.html, so its file URL encodes the percent sign as
     * %2520. Replacing that with %20 makes the link point to "my doc.html", with a space. Hovering
     * must report the decoded path, and leaving the link must reset the status text to an empty
     * string.
     */
    @Test
    public void j13StatusTextFromHoveredLink() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        List<String> status = Collections.synchronizedList(new ArrayList<>());
        p.addStatusTextListener(e -> status.add(e.getStatusText()));
        p.setCurrentLocation(file("j13/a.html", page("A", "<a href='my%20doc.html'>doc</a>")).getPath());
        next(q);
        JEditorPane view = find(p.getComponent(), JEditorPane.class);
        URL link = new URL(new File(DIR, "j13/my%20doc.html").toURI().toURL().toString().replace("%2520", "%20"));
        view.fireHyperlinkUpdate(new HyperlinkEvent(view, HyperlinkEvent.EventType.ENTERED, link));
        view.fireHyperlinkUpdate(new HyperlinkEvent(view, HyperlinkEvent.EventType.EXITED, link));
        until("status", () -> status.size() == 2);
        assertTrue(status.get(0), status.get(0).endsWith("j13/my doc.html"));
        assertEquals("", status.get(1));
    }

    /**
     * Runs only where the desktop can neither print nor browse, so each print falls back to the
     * yes/no system-browser question. Answering yes on a web page saves it as browserprint.html in
     * the resource directory and launches its URL. Answering no on a file page launches nothing.
     * Once the recording strategy is removed, the same yes answer ends in false.
     */
    @Test
    public void j20PrintSavesWebPageThenFallsBackToSystemBrowser() throws Exception {
        Assume.assumeFalse("would really print or browse", Desktop.isDesktopSupported()
                && (Desktop.getDesktop().isSupported(Desktop.Action.PRINT) || Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)));
        HttpServer server = serve(null, x -> reply(x, 200, page("Printed", "<img src='i.png'>web body")));
        List<Url> launched = Collections.synchronizedList(new ArrayList<>());
        // The recording strategy reports success at once without opening anything, so a yes answer
        // can be checked through launched.
        SystemBrowserLauncher.setDefaultStrategy((url, l) -> { launched.add(url); l.dataRetrieved(true); });
        try {
            HtmlPanel p = panel();
            JxBrowserPanel jp = engine(p);
            assertTrue(p.isPrintingSupported());
            BlockingQueue<PageChangedEvent> q = pages(p);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.html";
            p.setCurrentLocation(url);
            next(q);
            // DesktopPrintStrategy on its own is expected to report false, consistent with the
            // assumption above ruling out desktop printing.
            assertFalse(LegacyPanels.<Boolean>await(l -> new DesktopPrintStrategy(false).print(jp, l)));
            Boolean printed = print(p, JOptionPane.YES_OPTION);
            String saved = new String(Files.readAllBytes(new File(HtmlPanel.getResourceDirectory(), "browserprint.html").toPath()), StandardCharsets.UTF_8);
            assertTrue(saved, saved.contains("web body") && saved.contains(url));
            assertTrue(printed);
            assertEquals(url, launched.get(0).toString());
            p.setCurrentLocation(file("j20/f.html", page("F", "file body")).getPath());
            next(q);
            assertTrue(print(p, JOptionPane.NO_OPTION));
            assertEquals(1, launched.size());
            SystemBrowserLauncher.setDefaultStrategy(null); // the desktop cannot browse here
            p.setCurrentLocation(url);
            next(q);
            assertFalse(print(p, JOptionPane.YES_OPTION));
        } finally {
            SystemBrowserLauncher.setDefaultStrategy(null);
            server.stop(0);
        }
    }

    /** Prints; if the desktop cannot print here, answers the system-browser question. */
    private static Boolean print(HtmlPanel p, int answer) throws Exception {
        // The print result is wrapped in a one-element array because a BlockingQueue rejects null
        // elements, and the callback value may be null. For up to ten seconds, every 50 ms, each
        // showing window that holds a JOptionPane is given the answer. That closes the dialog and
        // lets printing finish.
        BlockingQueue<Object[]> done = new java.util.concurrent.LinkedBlockingQueue<>();
        p.print(v -> done.add(new Object[] {v}));
        long end = System.currentTimeMillis() + 10000;
        while (done.isEmpty() && System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class) : null;
                // setValue is posted to the event thread because Swing components must be changed
                // there. It may be posted again on later passes while the same dialog is still
                // showing.
                if (pane != null) SwingUtilities.invokeLater(() -> pane.setValue(answer));
            }
            Thread.sleep(50);
        }
        Object[] r = done.poll();
        assertNotNull("print not answered", r);
        return (Boolean) r[0];
    }

    /**
     * A focus loss with a null opposite component means focus left for a non-Java window; this
     * happens twice. After that, a focus-owner change to an ordinary button must leave the tracker
     * unfocused. The tracker must also be removed from both the focus manager's focusOwner
     * listeners and the component's ancestor listeners.
     */
    @Test
    public void focusTrackerRemovesNativeFocusListenersAfterTwoNativeVisits() throws Exception {
        JxBrowserSwingComponent c = find(panel().getComponent(), JxBrowserSwingComponent.class);
        FocusTracker t = new FocusTracker(c);
        FocusEvent toNative = new FocusEvent(c, FocusEvent.FOCUS_LOST, false, null);
        t.focusGained(null);
        t.focusLost(toNative);
        t.focusGained(null);
        t.focusLost(toNative);
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        t.propertyChange(new PropertyChangeEvent(kfm, "focusOwner", c, new JButton()));
        assertFalse(t.hasFocus());
        assertFalse(Arrays.asList(kfm.getPropertyChangeListeners("focusOwner")).contains(t));
        assertFalse(Arrays.asList(c.getAncestorListeners()).contains(t));
    }

    /**
     * gone.png does not exist, so only pic.png can be copied. saveAs is expected to create exactly
     * one subfolder beside the output file and copy pic.png into it unchanged. The saved HTML must
     * refer to the image through that folder's name.
     */
    @Test
    public void j21SaveAsCopiesResources() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        file("j21/pic.png", "PNG");
        p.setCurrentLocation(file("j21/a.html", page("Save", "<img src=\"pic.png\"><img src=\"gone.png\">text")).getPath());
        next(q);
        File out = new File(DIR, "j21out/saved.html");
        out.getParentFile().mkdirs();
        p.saveAs(out);
        String html = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // The directory filter leaves out saved.html itself, so the count covers only resource
        // folders.
        File[] copied = new File(DIR, "j21out").listFiles(File::isDirectory);
        assertEquals(1, copied.length);
        assertEquals("PNG", new String(Files.readAllBytes(new File(copied[0], "pic.png").toPath()), StandardCharsets.UTF_8));
        assertTrue(html, html.contains(copied[0].getName() + "/pic.png") && html.contains("text"));
    }

    /**
     * The test relies on findInPage leaving the match selected, so the copy action has a selection
     * to place on the system clipboard.
     */
    @Test
    public void j23CopySelection() throws Exception {
        HtmlPanel p = showing("C", "copy this word please");
        BasicHtmlActions actions = new BasicHtmlActions(p, new DefaultHtmlActionLabels());
        p.setActions(actions);
        assertTrue(LegacyPanels.<Boolean>await(l -> p.findInPage("this word", EnumSet.noneOf(FindOption.class), l)));
        clipboard(); // sets up the JDK's X11 transfer classes first: doing that on two threads at once can deadlock
        Action copy = actions.getBasicActions().get(StandardHtmlActionId.COPY);
        copy.actionPerformed(new ActionEvent(p.getComponent(), 0, "copy"));
        until("clipboard", () -> "this word".equals(clipboard()));
    }

    /**
     * Reads the clipboard as a string and returns null on any failure, such as empty or non-text
     * content. A null lets the until loop keep polling instead of failing.
     */
    private static String clipboard() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Setting DefaultViewSourceHandler makes VIEW_SOURCE available. Running it opens a frame whose
     * title ends with the page path and whose text component holds the page source. Clearing the
     * handler must remove the action from the basic actions map again.
     */
    @Test
    public void j24ViewSource() throws Exception {
        HtmlPanel p = panel();
        BasicHtmlActions actions = new BasicHtmlActions(p, new DefaultHtmlActionLabels());
        BlockingQueue<PageChangedEvent> q = pages(p);
        String src = page("V", "<p>view me</p>");
        File f = file("j24/v.html", src);
        p.setCurrentLocation(f.getPath());
        next(q);
        actions.setViewSourceHandler(new DefaultViewSourceHandler());
        // The frame search just below relies on the action having shown its window by the time
        // invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> actions.getBasicActions().get(StandardHtmlActionId.VIEW_SOURCE).actionPerformed(new ActionEvent(p, 0, "src")));
        JFrame frame = null;
        for (Frame w : Frame.getFrames())
            if (w.isShowing() && w.getTitle().endsWith("j24/v.html")) frame = (JFrame) w;
        assertNotNull(frame);
        try {
            assertTrue(find(frame, javax.swing.text.JTextComponent.class).getText().contains("<p>view me</p>"));
        } finally {
            frame.dispose();
        }
        actions.setViewSourceHandler(null);
        assertNull(actions.getBasicActions().get(StandardHtmlActionId.VIEW_SOURCE));
    }

    /**
     * The builder records each target and returns null. The panel is shown in a 400 by 300 frame
     * so the view has a layout for modelToView2D. With "words" selected first, a click on the link
     * reports its resolved URL together with that selection. A click on plain text reports a
     * selection but no link, and a click on the javascript: link is not treated as a link click.
     */
    @Test
    public void j25ContextMenuOnRightClick() throws Exception {
        HtmlPanel p = panel();
        List<ContextMenuTargetData> targets = Collections.synchronizedList(new ArrayList<>());
        p.setHtmlContextMenuBuilder((actions, data) -> {
            targets.add(data);
            return null;
        });
        BlockingQueue<PageChangedEvent> q = pages(p);
        File a = file("j25/a.html", page("M", "<p>plain words here</p><p><a href='b.html'>LINK</a> <a href='javascript:void(0)'>JS</a></p>"));
        p.setCurrentLocation(a.getPath());
        next(q);
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(p.getComponent());
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        try {
            JEditorPane view = find(p.getComponent(), JEditorPane.class);
            assertTrue(LegacyPanels.<Boolean>await(l -> p.findInPage("words", EnumSet.noneOf(FindOption.class), l)));
            rightClick(view, "LINK");
            rightClick(view, "plain");
            rightClick(view, "JS");
            until("three menus", () -> targets.size() == 3);
            assertTrue(targets.get(0).getLinkClickUrl().toString().endsWith(DIR.getName() + "/j25/b.html"));
            assertEquals("words", targets.get(0).getSelectedText());
            assertFalse(targets.get(1).isLinkClick());
            assertTrue(targets.get(1).isTextSelected());
            assertFalse(targets.get(2).isLinkClick());
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Presses the right button at mid-height of the text position one character into the given
     * string, so the point falls on that word. If the string is missing, indexOf gives -1 and the
     * click lands at offset 0. The work runs on the event thread, and lookup failures are rethrown
     * unchecked.
     */
    private static void rightClick(JEditorPane view, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                int at = view.getDocument().getText(0, view.getDocument().getLength()).indexOf(text) + 1;
                Rectangle r = view.modelToView2D(at).getBounds();
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK,
                        r.x, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The listener refuses window.open for refused.html. For any other URL, it wraps the new panel
     * in a hidden holder, which the test later expects to be shown. The refusal must create no
     * panel. The accepted popup must be reported as POPUP_WINDOW, load its page and get its holder
     * shown with bounds 100, 100, 800, 600, while the opener's title stays unchanged.
     */
    @Test
    public void j32PopupThroughNewBrowserListener() throws Exception {
        HtmlPanel p = panel();
        List<NewBrowserEvent> asked = Collections.synchronizedList(new ArrayList<>());
        BlockingQueue<HtmlPanel> created = new java.util.concurrent.LinkedBlockingQueue<>();
        p.setNewBrowserListener(new NewBrowserListener() {
            public boolean newBrowserRequested(NewBrowserEvent e) {
                asked.add(e);
                return !e.getRequestedUrl().toString().endsWith("refused.html");
            }

            public HtmlContainer afterNewBrowserCreated(NewBrowserEvent e, HtmlPanel panel) {
                created.add(keep(panel));
                JPanel holder = new JPanel(new BorderLayout());
                holder.add(panel.getComponent());
                holder.setVisible(false);
                return new DefaultHtmlContainer(holder, panel);
            }
        });
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setCurrentLocation(file("j32/a.html", page("Opener", "")).getPath());
        next(q);
        file("j32/b.html", page("Popup", ""));
        p.executeScript("window.open('refused.html')");
        until("refused asked", () -> asked.size() == 1);
        p.executeScript("window.open('b.html')");
        // poll returns null if no popup appears within ten seconds, and the next assertion reports
        // that.
        HtmlPanel popup = created.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(popup);
        assertEquals(NewBrowserEvent.NewBrowserType.POPUP_WINDOW, asked.get(1).getNewBrowserType());
        until("popup loaded", () -> "Popup".equals(popup.getTitle()));
        until("popup shown", () -> popup.getComponent().getParent().isVisible());
        assertEquals(new Rectangle(100, 100, 800, 600), popup.getComponent().getParent().getBounds());
        assertTrue(created.isEmpty());
        assertEquals("Opener", p.getTitle());
    }

    /**
     * The local server is the proxy. It records each request URI with its Proxy-Authorization
     * header and answers 407 to an unauthenticated /secret request, so the engine has to retry
     * with credentials. The .invalid top-level domain is reserved and never resolves, so
     * site.invalid pages can load only through the proxy.
     */
    @Test
    public void j34ProxySettingsReachEngine() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer proxy = serve(null, x -> {
            String auth = x.getRequestHeaders().getFirst("Proxy-Authorization");
            seen.add(x.getRequestURI() + " " + auth);
            if (x.getRequestURI().getPath().startsWith("/secret") && auth == null) reply(x, 407, "");
            else reply(x, 200, page("via proxy " + x.getRequestURI().getPath(), ""));
        });
        int port = proxy.getAddress().getPort();
        URI site = URI.create("http://site.invalid/");
        try {
            panel();
            // Empty user and password give a proxy without credentials, so the /open request
            // carries no Proxy-Authorization header. The wait confirms the setting reached the
            // engine before the next panel is made.
            ProxySettings.configureProxy("127.0.0.1", port, "", "");
            until("proxy set", () -> BrowserServices.getInstance().getProxyConfig().proxyFor(site).address() != null);
            HtmlPanel p = panel();
            BlockingQueue<PageChangedEvent> q = pages(p);
            p.setCurrentLocation("http://site.invalid/open");
            assertEquals("via proxy /open", next(q).getTitle());
            ProxySettings.configureProxy("127.0.0.1", port, "joe", "pw");
            until("credentials", () -> BrowserServices.getInstance().getProxyConfig().credentialsFor(site) != null);
            p.setCurrentLocation("http://site.invalid/secret");
            assertEquals("via proxy /secret", next(q).getTitle());
            // The middle entry is the refused first try at /secret. The third is the retry with
            // Basic credentials, which are the Base64 of joe:pw.
            assertEquals(Arrays.asList("http://site.invalid/open null", "http://site.invalid/secret null",
                    "http://site.invalid/secret Basic " + Base64.getEncoder().encodeToString("joe:pw".getBytes())), seen);
        } finally {
            ProxySettings.clearProxySettings();
            // Waits until the engine reports DIRECT again, so later tests do not inherit the
            // proxy.
            until("proxy cleared", () -> BrowserServices.getInstance().getProxyConfig().proxyFor(site).type() == Proxy.Type.DIRECT);
            proxy.stop(0);
        }
    }

    /**
     * With no filter, the first HTTPS load is refused without producing a page event, so the first
     * event seen comes from the file loaded after it. Once a filter matches the URL, the same
     * address loads and becomes the current location.
     */
    @Test
    public void j36CertificateProblemAllowedOnlyByFilter() throws Exception {
        HttpServer server = serve(tls(), x -> reply(x, 200, page("Secure", "")));
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/s.html";
        try {
            HtmlPanel p = panel();
            BlockingQueue<PageChangedEvent> q = pages(p);
            p.setCurrentLocation(url);
            p.setCurrentLocation(file("j36/after.html", page("After refusal", "")).getPath());
            assertEquals("After refusal", next(q).getTitle());
            CertificateErrorRules.addUrlFilter(u -> u.toString().startsWith(url));
            p.setCurrentLocation(url);
            assertEquals("Secure", next(q).getTitle());
            assertEquals(url, p.getCurrentLocation());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Sends the body as UTF-8 HTML. A length of -1 tells HttpExchange that no body follows, which
     * is used for the empty 407 reply; 0 would mean a chunked body of unknown length. The exchange
     * is closed in both cases.
     */
    private static void reply(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
        x.close();
    }
}
