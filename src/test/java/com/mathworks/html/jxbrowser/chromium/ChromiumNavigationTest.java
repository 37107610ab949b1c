/*
 * Checks a Chromium HtmlPanel end to end: each test drives the panel through setHtmlText,
 * setCurrentLocation, history calls, scripts or actions, then waits on the page-changed events
 * that the base class collects in its pages queue. A load that should change nothing is proved by
 * the queue staying empty once a later page has been taken. Asynchronous state, such as action
 * enablement or a page variable, is polled with until, and callback results are read through
 * await. Tests that depend on a static setting, such as the file opener, set it before building a
 * fresh panel.
 */
package com.mathworks.html.jxbrowser.chromium;

import static com.mathworks.html.jxbrowser.LegacyPanels.*;
import static org.junit.Assert.*;

import com.mathworks.html.*;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import javax.swing.Action;
import org.junit.Test;

/** Loading, navigation and page state of a Chromium HtmlPanel (jobs J01-J30, J50). */
public class ChromiumNavigationTest extends ChromiumPanelTestBase {

    @Test public void panelIsChromiumAndDisposesOnce() throws Exception {
        assertEquals(HtmlPanel.BrowserType.CHROMIUM, panel.getBrowserType());
        show("<p>alive</p>");
        assertTrue(panel.getHtmlText().contains("alive"));
        panel.dispose();
        panel.dispose();
        assertEquals("", panel.getHtmlText());
        assertFalse(panel.canGoBack());
    }

    @Test public void unparsableFinishedUrlKeepsTheBrowserTitle() throws Exception {
        show("<title>named</title>");
        Browser b = find(panel.getComponent(), BrowserView.class).getBrowser();
        BrowserListeners listeners = new BrowserListeners();
        BlockingQueue<PageChangedEvent> q = new LinkedBlockingQueue<>();
        listeners.getPageChangedListener().addListener(q::add);
        new TitleAndPageChangeAdapter(listeners, new LoadHtmlHandler(b)).onFinishLoadingFrame(new FinishLoadingEvent(b, 1, true, "http://"));
        // poll() here has no timeout, so the adapter must fire the event inside
        // onFinishLoadingFrame itself; otherwise poll returns null and getTitle throws.
        assertEquals("named", q.poll().getTitle());
    }

    @Test public void locationFromUrlPathAndLooseString() throws Exception {
        File f = file("a.html", "<title>A</title>a");
        panel.setCurrentLocation(f.toURI().toString());
        assertEquals("A", page().getTitle());
        File g = file("b c.html", "<title>B</title>b");
        // A bare absolute path, here with a space in the file name, is accepted as well as a URI
        // string, and the reported location becomes a file: URL.
        panel.setCurrentLocation(g.getAbsolutePath());
        assertEquals("B", page().getTitle());
        assertTrue(panel.getCurrentLocation(), panel.getCurrentLocation().startsWith("file:"));
        // The query "x=1 2", with a raw space, and the fragment are not part of the file name, so
        // a.html still loads and the title is A again.
        panel.setCurrentLocation(tmp.getRoot() + "/a.html?x=1 2#top");
        assertEquals("A", page().getTitle());
    }

    @Test public void htmlTextAndTextUrls() throws Exception {
        PageChangedEvent e = show("<html><head><title>One &amp; two</title></head><body>first <b>page</b></body></html>");
        assertEquals("One & two", e.getTitle());
        assertEquals("text://0", e.getNewUrl().toString());
        assertEquals("One & two", panel.getTitle());
        assertTrue(panel.getHtmlText().contains("first <b>page</b>"));
        panel.setHtmlText(null);
        show("second");
        // "text:0" goes back to the first HTML string shown, so its title returns even after
        // "second" was displayed.
        panel.setCurrentLocation("text:0");
        assertEquals("One & two", page().getTitle());
        // After "text:" the rest is percent-decoded markup: %3Ci%3Ethird%3C/i%3E becomes
        // <i>third</i>; page() only waits for that load.
        panel.setCurrentLocation("text:%3Ci%3Ethird%3C/i%3E");
        page();
        assertTrue(panel.getHtmlText().contains("<i>third</i>"));
    }

    @Test public void historyHidesInitialBlankAndDrivesActions() throws Exception {
        assertFalse(panel.canGoBack());
        panel.setCurrentLocation(file("1.html", "<title>P1</title>").toURI().toString());
        page();
        assertFalse("initial about:blank is hidden", panel.canGoBack());
        panel.setActions(new BasicHtmlActions(panel, new DefaultHtmlActionLabels()));
        Map<StandardHtmlActionId, ? extends Action> actions = panel.getActions().getBasicActions();
        panel.setCurrentLocation(file("2.html", "<title>P2</title>").toURI().toString());
        page();
        // Action enablement follows history asynchronously, so it is polled rather than asserted
        // at once.
        until("back enabled", () -> actions.get(StandardHtmlActionId.GO_BACK).isEnabled());
        assertFalse(actions.get(StandardHtmlActionId.GO_FORWARD).isEnabled());
        // With no forward entry, goForward must emit no page change, or page() below would return
        // it instead of the P1 from goBack.
        panel.goForward();
        panel.goBack();
        assertEquals("P1", page().getTitle());
        assertTrue(panel.canGoForward());
        // Back at P1, back is disabled because the blank entry below it is hidden, and forward is
        // now enabled.
        until("forward enabled", () -> actions.get(StandardHtmlActionId.GO_FORWARD).isEnabled() && !actions.get(StandardHtmlActionId.GO_BACK).isEnabled());
        panel.goForward();
        assertEquals("P2", page().getTitle());
        // A reload emits a fresh page-changed event with the same title and keeps the history.
        panel.reload();
        assertEquals("P2", page().getTitle());
        assertTrue(panel.canGoBack());
    }

    @Test public void missingFileShowsNotFoundOrCallerHandler() throws Exception {
        String missing = new File(tmp.getRoot(), "gone.html").toURI().toString();
        panel.setCurrentLocation(missing);
        page();
        // Without a failure handler the panel shows its own not-found page, whose text names the
        // missing file.
        assertTrue(panel.getHtmlText(), panel.getHtmlText().contains("gone.html"));
        BlockingQueue<Object> seen = new LinkedBlockingQueue<>();
        // The factory returns a handler only for PAGE_NOT_FOUND and null for every other failure
        // type; the handler records the failure and URL, then replaces the page with its own HTML.
        panel.addLoadFailureHandlers(t -> t == LoadFailure.PAGE_NOT_FOUND ? (f, nav, url) -> { seen.add(f); seen.add(url); nav.setHtmlText("<title>custom</title>"); } : null);
        // The query leaves the file missing, so this load fails again and now goes to the caller's
        // handler.
        panel.setCurrentLocation(missing + "?again");
        assertEquals(LoadFailure.PAGE_NOT_FOUND, seen.poll(10, TimeUnit.SECONDS));
        assertTrue(seen.poll(5, TimeUnit.SECONDS).toString().contains("gone.html"));
        // The next page event is the handler's custom page, not a not-found page.
        assertEquals("custom", page().getTitle());
    }

    @Test public void titleAndPageChangedWithAnchors() throws Exception {
        BlockingQueue<String> titles = new LinkedBlockingQueue<>();
        panel.addTitleChangedListener(titles::add);
        File f = file("t.html", "<title>  Spaced\n title </title><a name=x>x</a>");
        panel.setCurrentLocation(f.toURI().toString());
        PageChangedEvent e = page();
        // The title listener gets the title trimmed, with its inner run of space, newline and
        // space collapsed: "  Spaced\n title " becomes "Spaced title".
        assertEquals("Spaced title", titles.poll(5, TimeUnit.SECONDS));
        // The first real load reports no old URL, even though the panel started on a blank page.
        assertNull(e.getOldUrl());
        // Adding only a fragment is a change of the TARGET part: the old URL ends in t.html, the
        // new one in #x, and the title stays.
        panel.setCurrentLocation(f.toURI() + "#x");
        e = page();
        assertTrue(e.isChangeOfUrlParts(Url.UrlPart.TARGET));
        assertEquals("Spaced title", e.getTitle());
        assertTrue(e.getOldUrl().toString(), e.getOldUrl().toString().endsWith("t.html"));
        assertTrue(e.getNewUrl().toString().endsWith("#x"));
        // The unchanged title fires no second title event.
        assertTrue(titles.isEmpty());
    }

    @Test public void scriptsSelectionAndFind() throws Exception {
        show("<p>Apple apple APPLE pie</p><script>var n = 2; function twice(x) { return x * n; }</script>");
        // Script results come back as strings: numbers as doubles (2 * 21 gives "42.0"), booleans
        // as "true", an object as "" and undefined as null.
        assertEquals("42.0", js("twice(21)"));
        assertEquals("ab", js("'a' + 'b'"));
        assertEquals("true", js("n == 2"));
        assertEquals("", js("({a: 1})"));
        assertNull(js("undefined"));
        // Without a listener the script runs only for its effect; n becomes 5, so twice(2) then
        // yields 10.0.
        panel.executeScript("n = 5");
        assertEquals("10.0", HtmlUtils.executeScript(panel, "twice(2)", 5000));
        assertEquals("", await(panel::getSelectedText));
        // MATCH_CASE skips "Apple" and "APPLE", so the match is the second word, which becomes the
        // selection read back next.
        assertTrue(await(l -> panel.findInPage("apple", EnumSet.of(FindOption.MATCH_CASE), l)));
        assertEquals("apple", await(panel::getSelectedText));
        assertFalse(await(l -> panel.findInPage("pear", EnumSet.noneOf(FindOption.class), l)));
    }

    @Test public void zoomActionsNotifyZoomManager() throws Exception {
        List<Float> levels = new CopyOnWriteArrayList<>();
        ZoomManager.addZoomPercentageListener(z -> levels.add(z.getZoomPercentage()));
        HtmlActionGroup zoom = panel.getBrowserSuppliedActions().getCustomActionGroup(BasicHtmlActions.ZOOM_ACTIONS);
        // One zoom-in step moves the percentage from 1.0 to 1.1; the two zoom-outs pass back
        // through 1.0 to 0.9, the last value heard.
        zoom.getCustomAction(BasicHtmlActions.ZOOM_IN_ACTION_ID).actionPerformed(null);
        until("zoom in", () -> levels.contains(1.1f));
        zoom.getCustomAction(BasicHtmlActions.ZOOM_OUT_ACTION_ID).actionPerformed(null);
        zoom.getCustomAction(BasicHtmlActions.ZOOM_OUT_ACTION_ID).actionPerformed(null);
        until("zoom out", () -> levels.get(levels.size() - 1) == 0.9f);
        assertTrue(levels.contains(1.0f));
        // The default zoom level is the percentage as a power of 1.2: log(0.9) / log(1.2) is about
        // -0.578, so the last zoom-out also became the default.
        assertEquals(Math.log(0.9) / Math.log(1.2), ZoomManager.getDefaultZoomLevel(), 1e-3);
        // Setting 1.0 gives level 0, since log(1) is 0, and puts the static default back at 1.0.
        ZoomManager.setDefaultZoomPercentage(1.0f);
        assertEquals(0.0, ZoomManager.getDefaultZoomLevel(), 1e-9);
    }

    @Test public void requestHandlersSeeAndCancelLoads() throws Exception {
        BlockingQueue<BrowserRequest> requests = new LinkedBlockingQueue<>();
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // The first handler records every request and returns true only for URLs containing
        // "blocked", which cancels that load.
        panel.addRequestHandler(r -> { requests.add(r); return r.getUrl().toString().contains("blocked"); });
        // Matches the myapp scheme and receives the text after the colon as its command.
        panel.addRequestHandler(new CustomProtocolRequestHandler("myapp") {
            protected void handleMatchedRequest(BrowserRequest r, CustomProtocolUrl u) { commands.add(u.getCommand()); }
        });
        File ok = file("ok.html", "<title>ok</title>");
        panel.setCurrentLocation(ok.toURI().toString());
        assertEquals("ok", page().getTitle());
        BrowserRequest r = requests.poll(5, TimeUnit.SECONDS);
        // A load started by setCurrentLocation is reported with origin SET_LOCATION.
        assertEquals(BrowserRequest.Origin.SET_LOCATION, r.getOrigin());
        assertTrue(r.getUrl().toString().endsWith("ok.html"));
        // The next three loads are expected to produce no page: blocked.html is cancelled, myapp:
        // goes to the protocol handler, and otherapp: matches no protocol handler.
        panel.setCurrentLocation(file("blocked.html", "<title>no</title>").toURI().toString());
        panel.setCurrentLocation("myapp:doc('x')");
        assertEquals("doc('x')", commands.poll(5, TimeUnit.SECONDS));
        panel.setCurrentLocation("otherapp:doc");
        panel.setHtmlText("<title>after</title>");
        // page() takes the "after" event only if none of the three loads above queued one first.
        assertEquals("after", page().getTitle());
        assertTrue("cancelled loads change nothing", pages.isEmpty());
    }

    @Test public void getdataCallsPageCallbacks() throws Exception {
        File data = file("data.txt", "line \"one\"\nline two");
        show("<script>var got = null; function cb(s) { got = s; }</script>");
        // The getdata: URL names a file and a page function; the panel reads the file and calls cb
        // with its text, quotes and newline intact.
        panel.setCurrentLocation("getdata:file?path=" + data.getAbsolutePath() + "&callback=cb");
        // The callback runs asynchronously, so the page variable is polled until it is no longer
        // null.
        until("callback", () -> js("got") != null);
        assertEquals("line \"one\"\nline two", js("got"));
    }

    @Test public void pdfLinksGoToTheFileOpener() throws Exception {
        BlockingQueue<File> opened = new LinkedBlockingQueue<>();
        // The opener is set through a static method before the panel is rebuilt, so the new panel
        // is created with it in place.
        FileExtensionHandler.setDefaultFileOpener(new FileExtensionHandler.FileOpener() {
            public void openWebUrl(WebUrl url) {}
            public void openFile(File file) { opened.add(file); }
        });
        disposePanel();
        panel = newPanel();
        File pdf = file("doc.pdf", "%PDF-1.4");
        panel.setCurrentLocation(pdf.toURI().toString());
        // Both files are canonicalised so differences in path spelling, such as links in the temp
        // path, don't fail the match.
        assertEquals(pdf.getCanonicalFile(), opened.poll(5, TimeUnit.SECONDS).getCanonicalFile());
    }

    @Test public void lightweightBrowserLoadsAndRunsScripts() throws Exception {
        // Exercises LightweightChromiumBrowser directly, without an HtmlPanel; loading and scripts
        // are checked through the underlying JxBrowser Browser, and dispose runs in finally even
        // when a wait fails.
        LightweightChromiumBrowser b = new LightweightChromiumBrowser();
        try {
            b.addZoom();
            b.load(file("lw.html", "<title>lw</title>").toURI().toString());
            com.teamdev.jxbrowser.chromium.Browser br = find(b.getComponent(), com.teamdev.jxbrowser.chromium.swing.BrowserView.class).getBrowser();
            // The load is checked by polling the browser's title rather than assuming it is done.
            until("loaded", () -> "lw".equals(br.getTitle()));
            b.executeScript("document.title = 'changed'");
            until("script ran", () -> "changed".equals(br.executeJavaScriptAndReturnValue("document.title").getString()));
        } finally {
            b.dispose();
        }
    }
}
