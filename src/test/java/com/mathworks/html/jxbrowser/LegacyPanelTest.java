/*
 * Drives real HtmlPanel instances on the JxBrowser engine through the helpers inherited from
 * LegacyPanels. Each test makes a panel, subscribes a queue to its page-changed events, starts a
 * load and blocks on next(q) until the matching event arrives, which keeps the assertions in step
 * with the asynchronous engine. Pages are written as files under the shared temp directory or
 * passed as HTML text, which the panel exposes under text: URLs. Script, selection and find
 * results come back through listeners, so they are read through await.
 */
package com.mathworks.html.jxbrowser;

import static org.junit.Assert.*;

import com.mathworks.html.*;

import java.io.File;
import java.util.*;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import javax.swing.*;

import org.junit.Test;

/** Loading, navigation and page state through new HtmlPanel() on the legacy engine (jobs J01-J17). */
public class LegacyPanelTest extends LegacyPanels {

    @Test
    public void j01j04CreateOnDefaultEngineAndDispose() throws Exception {
        // An unsupported browser type falls back to the default engine; the property is removed in
        // finally so it cannot leak into later panels even if creation throws.
        BrowserSettings.setProperty("JxBrowser.BrowserType", "IE"); // not supported here: the default is used
        HtmlPanel p;
        try {
            p = panel();
        } finally {
            BrowserSettings.removeProperty("JxBrowser.BrowserType");
        }
        assertEquals(HtmlPanel.BrowserType.JXBROWSER, p.getBrowserType());
        assertTrue(p.isInitialized());
        assertEquals("JxBrowser_3_Mozilla", p.getId().getUniqueId());
        assertNotNull(find(p.getComponent(), JxBrowserSwingComponent.class));
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setCurrentLocation(file("a.html", page("A", "x")).getPath());
        assertEquals("A", next(q).getTitle());
        // A second dispose is allowed, and afterwards both the title and the HTML text read as
        // null.
        p.dispose();
        p.dispose();
        assertNull(p.getTitle());
        assertNull(p.getHtmlText());
    }

    @Test
    public void j05ShowUrlPathOrUnparseableString() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        File a = file("j05/a.html", page("From path", "a")), b = file("j05/b.html", page("From URL", "b"));
        p.setCurrentLocation(a.getPath());
        assertEquals("From path", next(q).getTitle());
        assertTrue(p.getCurrentLocation(), p.getCurrentLocation().endsWith("j05/a.html"));
        p.setCurrentLocation(b.toURI().toString());
        PageChangedEvent e = next(q);
        assertEquals("From URL", e.getTitle());
        assertTrue(e.getOldUrl().toString().endsWith("a.html"));
        // The unparseable string must post no page event; if it did, the next event read would be
        // that one and the title check would fail.
        p.setCurrentLocation("::not a url::");
        p.setCurrentLocation(a.getPath());
        assertEquals("From path", next(q).getTitle());
    }

    @Test
    public void j06SetHtmlText() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setHtmlText(page("Given", "<p>Some <b>bold</b> text</p>"));
        PageChangedEvent e = next(q);
        assertEquals("Given", e.getTitle());
        assertTrue(e.getNewUrl().toString().startsWith("text:"));
        assertTrue(p.getHtmlText().contains("<b>bold</b>"));
        // setHtmlText(null) changes nothing, so the previous title remains.
        p.setHtmlText(null);
        assertEquals("Given", p.getTitle());
    }

    @Test
    public void j07TextUrls() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setHtmlText(page("First", "one"));
        String first = next(q).getNewUrl().toString();
        // text: followed by markup loads that markup directly, and the earlier text: URL from
        // setHtmlText still reproduces its page later.
        p.setCurrentLocation("text:" + page("Second", "two"));
        assertEquals("Second", next(q).getTitle());
        p.setCurrentLocation(first);
        PageChangedEvent e = next(q);
        assertEquals("First", e.getTitle());
        assertEquals(first, e.getNewUrl().toString());
    }

    @Test
    public void j08BackForwardReload() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setCurrentLocation(file("j08/a.html", page("A", "a")).getPath());
        next(q);
        assertFalse(p.canGoBack());
        // goBack with no history posts no event, so the next event read is the one for b.html.
        p.goBack();
        p.setCurrentLocation(file("j08/b.html", page("B", "b")).getPath());
        assertEquals("B", next(q).getTitle());
        assertTrue(p.canGoBack());
        assertFalse(p.canGoForward());
        p.goBack();
        assertEquals("A", next(q).getTitle());
        assertTrue(p.canGoForward());
        p.goForward();
        assertEquals("B", next(q).getTitle());
        // Rewriting the file before reload shows that reload reads it from disk again, and the
        // back history survives the reload.
        file("j08/b.html", page("B2", "b"));
        p.reload();
        assertEquals("B2", next(q).getTitle());
        assertTrue(p.canGoBack());
    }

    @Test
    public void j10MissingFileShowsNotFoundPage() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        File missing = new File(DIR, "j10/missing.html");
        // A missing file is replaced by a generated text: page that names the file, and that page
        // does not enter the back history.
        p.setCurrentLocation(missing.getPath());
        PageChangedEvent e = next(q);
        assertTrue(e.getNewUrl().toString().startsWith("text:"));
        assertTrue(p.getHtmlText(), p.getHtmlText().contains("missing.html"));
        assertFalse(p.canGoBack());
    }

    @Test
    public void j11TitleRules() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        List<String> titles = Collections.synchronizedList(new ArrayList<>());
        // The listener expects only one real title change: the about:blank title is not reported,
        // and reloading a page already titled self.html adds nothing.
        p.addTitleChangedListener(titles::add);
        p.setCurrentLocation(file("j11/blank.html", page("about:blank", "")).getPath());
        next(q);
        p.setCurrentLocation(file("j11/self.html", page("self.html", "")).getPath());
        next(q);
        p.reload();
        next(q);
        // Waits until listener calls queued on the Swing event thread have run before the list is
        // read.
        edt();
        assertEquals(Collections.singletonList("self.html"), titles);
        assertEquals("self.html", p.getTitle());
    }

    @Test
    public void j12PageChangedEvents() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setHtmlText("<p>no title</p>");
        PageChangedEvent e = next(q);
        // With no <title>, the page's text: URL, digits with an optional //, stands in as the
        // title.
        assertTrue(e.getNewUrl().toString().matches("text:(//)?\\d+"));
        assertEquals(e.getNewUrl().toString(), e.getTitle());
        BlockingQueue<PageChangedEvent> unparsed = new LinkedBlockingQueue<>();
        new NavigationFinishedListener(engine(p).getBrowser(), new com.mathworks.html.StreamingTextUrlManager() {
            public int getIndexFromUrl(Url url) { return -1; }
            public Url getUrlForIndex(int index) { return null; }
        }, unparsed::add).navigationFinished(new NavigationFinishedEvent(null, "http://", false));
        assertEquals("", next(unparsed).getTitle());
        // A .txt file is not read as HTML, so its <title> is ignored and the file name is the
        // title; moving there from a text: page counts as a BASE change.
        p.setCurrentLocation(file("j12/notes.txt", "<title>ignored</title>plain").getPath());
        e = next(q);
        assertEquals("notes.txt", e.getTitle());
        assertTrue(e.getOldUrl().toString().startsWith("text:"));
        assertTrue(e.isChangeOfUrlParts(Url.UrlPart.BASE));
        p.setCurrentLocation(file("j12/a.html", page("A", "a")).getPath());
        assertTrue(next(q).getOldUrl().toString().endsWith("notes.txt"));
    }

    @Test
    public void j14RunScript() throws Exception {
        // The script sets n to 40 and defines add, so add(2) gives 42; a syntax error yields an
        // empty string rather than a failure, and HtmlUtils.executeScript is the blocking form
        // with a timeout.
        HtmlPanel p = showing("S", "<script>var n = 40; function add(a) { return n + a; }</script>");
        assertEquals("42", LegacyPanels.<String>await(l -> p.executeScript("add(2)", l)));
        assertEquals("S", LegacyPanels.<String>await(l -> p.executeScript("document.title", l)));
        assertEquals("", LegacyPanels.<String>await(l -> p.executeScript("add(", l)));
        assertEquals("42", HtmlUtils.executeScript(p, "String(add(2))", 5000));
    }

    @Test
    public void j15SelectedText() throws Exception {
        // The &nbsp; between the words must be reported as a plain space once find selects 'alpha
        // beta'; before any find the selection is empty.
        HtmlPanel p = showing("Sel", "alpha&nbsp;beta gamma");
        assertEquals("", LegacyPanels.<String>await(p::getSelectedText));
        assertTrue(LegacyPanels.<Boolean>await(l -> p.findInPage("alpha beta", EnumSet.noneOf(FindOption.class), l)));
        assertEquals("alpha beta", LegacyPanels.<String>await(p::getSelectedText));
        // handleIEBrowser builds the attachEvent form, putting 'on' in front of the event name.
        assertEquals("document.body.attachEvent('onclick',f);", new JavaScriptEventFunctionBuilder("document.body", "click", "f").handleIEBrowser());
    }

    @Test
    public void j16HtmlSource() throws Exception {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        String src = page("Src", "<p class='x'>source &amp; more</p>");
        File f = file("j16/s.html", src);
        p.setCurrentLocation(f.getPath());
        next(q);
        // getHtmlText returns the loaded source as written, apart from surrounding whitespace.
        assertEquals(src, p.getHtmlText().trim());
        p.dispose();
        assertNull(p.getHtmlText());
    }

    @Test
    public void j17FindInPageOptions() throws Exception {
        // The text makes each option matter: matching case misses CAT and whole words rejects cata
        // inside catalog, while the other searches succeed.
        HtmlPanel p = showing("F", "Cat catalog cat scat");
        assertFalse(find(p, "CAT", FindOption.MATCH_CASE));
        assertFalse(find(p, "cata", FindOption.WHOLE_WORDS));
        assertTrue(find(p, "scat"));
        assertTrue(find(p, "scat", FindOption.WRAP_AROUND));
        assertTrue(find(p, "catalog", FindOption.SEARCH_BACKWARDS));
        // Setting the browser type picks the other engine variant, confirmed by its unique id,
        // where a whole-word search for catalog succeeds; the property is removed in finally.
        BrowserSettings.setProperty("JxBrowser.BrowserType", "Mozilla15");
        HtmlPanel p15;
        try {
            p15 = showing("F", "Cat catalog cat scat");
        } finally {
            BrowserSettings.removeProperty("JxBrowser.BrowserType");
        }
        assertEquals("JxBrowser_3_Mozilla15", p15.getId().getUniqueId());
        assertTrue(find(p15, "catalog", FindOption.WHOLE_WORDS));
        // IE: no match after the selected one, so wrapping searches the whole body again.
        JxBrowserPanel ie = engine(showing("IE", "<script>function r(f) { return {text: 'cat', collapse: function() {}, findText: function() { return f; },"
                + " select: function() {}, scrollIntoView: function() {}}; } document.selection = {createRange: function() { return r(false); }};"
                + " document.body = {createTextRange: function() { return r(true); }};</script>"));
        // The stubs make a range from the selection report no match and a range over the body
        // report one, so true can only come from the wrapped second search.
        assertTrue(LegacyPanels.<Boolean>await(l -> new IEFindInPage(ie).find("cat", EnumSet.of(FindOption.WRAP_AROUND), l)));
    }

    private static boolean find(HtmlPanel p, String text, FindOption... options) throws InterruptedException {
        // EnumSet.copyOf throws on an empty plain collection, so no options get an explicit
        // noneOf.
        Collection<FindOption> o = options.length == 0 ? EnumSet.noneOf(FindOption.class) : EnumSet.copyOf(Arrays.asList(options));
        return LegacyPanels.<Boolean>await(l -> p.findInPage(text, o, l));
    }
}
