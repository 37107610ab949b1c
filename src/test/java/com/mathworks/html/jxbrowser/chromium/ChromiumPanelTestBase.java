/*
 * Builds each test's Chromium HtmlPanel inside a visible JFrame on the Swing event thread, and
 * funnels its page-changed events into one queue that tests wait on through page(), show() and
 * js().
 */
package com.mathworks.html.jxbrowser.chromium;

import static com.mathworks.html.jxbrowser.LegacyPanels.*;
import static org.junit.Assert.*;

import com.mathworks.html.*;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;
import javax.swing.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Shared set-up: a Chromium HtmlPanel in a frame, built as a caller would, and waits on its events. */
public abstract class ChromiumPanelTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected HtmlPanel panel;
    protected JFrame frame;
    /**
     * Filled by every panel built through newPanel; tests prove that a load changed nothing by
     * finding it empty.
     */
    protected final BlockingQueue<PageChangedEvent> pages = new LinkedBlockingQueue<>();

    @Before public void createPanel() throws Exception { panel = newPanel(); }

    /**
     * The array carries the panel out of the invokeAndWait lambda. The frame field is overwritten,
     * so the old panel must be disposed first, as disposePanel does.
     */
    protected HtmlPanel newPanel() throws Exception {
        HtmlPanel[] p = new HtmlPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            p[0] = new HtmlPanel(HtmlPanel.BrowserType.CHROMIUM);
            frame = new JFrame("test");
            frame.add(p[0].getComponent());
            frame.setSize(500, 400);
            frame.setVisible(true);
        });
        p[0].addPageChangedListener(pages::add);
        return p[0];
    }

    @After public void disposePanel() throws Exception {
        panel.dispose();
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * Fails the test if no page change arrives within 10 seconds.
     */
    protected PageChangedEvent page() throws InterruptedException {
        PageChangedEvent e = pages.poll(10, TimeUnit.SECONDS);
        assertNotNull("no page change", e);
        return e;
    }

    protected PageChangedEvent show(String html) throws InterruptedException {
        panel.setHtmlText(html);
        return page();
    }

    protected File file(String name, String html) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), html.getBytes("UTF-8"));
        return f;
    }

    protected String js(String script) throws Exception { return await(l -> panel.executeScript(script, l)); }
}
