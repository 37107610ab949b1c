package com.mathworks.html.jxbrowser.chromium;

import static org.junit.Assert.*;

import com.mathworks.html.*;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;
import java.util.function.Consumer;
import javax.swing.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Shared set-up: a Chromium HtmlPanel in a frame, built as a caller would, and waits on its events. */
public abstract class ChromiumPanelTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected HtmlPanel panel;
    protected JFrame frame;
    protected final BlockingQueue<PageChangedEvent> pages = new LinkedBlockingQueue<>();

    @Before public void createPanel() throws Exception { panel = newPanel(); }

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

    protected static <T> T get(Consumer<HtmlDataListener<T>> call) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        call.accept(f::complete);
        return f.get(10, TimeUnit.SECONDS);
    }

    protected String js(String script) throws Exception { return get(l -> panel.executeScript(script, l)); }

    protected static void await(Callable<Boolean> c) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !c.call(); Thread.sleep(20))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    protected static <T extends Component> T find(Component root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof Container) for (Component c : ((Container) root).getComponents()) {
            T t = find(c, type);
            if (t != null) return t;
        }
        return null;
    }

    protected Browser browser() { return find(panel.getComponent(), BrowserView.class).getBrowser(); }
}
