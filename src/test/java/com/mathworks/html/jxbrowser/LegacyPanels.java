package com.mathworks.html.jxbrowser;

import static org.junit.Assert.*;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.PageChangedEvent;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.swing.SwingUtilities;

import org.junit.After;

/** Shared set-up of the legacy-engine tests: panels disposed after each test, pages as files, waiting helpers. */
public abstract class LegacyPanels {
    static final File DIR = mkdir();
    private final List<HtmlPanel> fPanels = new ArrayList<>();

    private static File mkdir() {
        try {
            return Files.createTempDirectory("legacy-html").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void disposePanels() {
        for (HtmlPanel p : fPanels) p.dispose();
    }

    HtmlPanel panel() {
        return keep(new HtmlPanel());
    }

    /** A new panel once it shows the given page. */
    HtmlPanel showing(String title, String body) throws InterruptedException {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setHtmlText(page(title, body));
        next(q);
        return p;
    }

    HtmlPanel keep(HtmlPanel p) {
        fPanels.add(p);
        return p;
    }

    static File file(String name, String content) throws IOException {
        File f = new File(DIR, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static BlockingQueue<PageChangedEvent> pages(HtmlPanel p) {
        BlockingQueue<PageChangedEvent> q = new LinkedBlockingQueue<>();
        p.addPageChangedListener(q::add);
        return q;
    }

    static PageChangedEvent next(BlockingQueue<PageChangedEvent> q) throws InterruptedException {
        PageChangedEvent e = q.poll(10, TimeUnit.SECONDS);
        assertNotNull("no page change", e);
        return e;
    }

    /** Calls an asynchronous getter and waits for its value. */
    static <T> T await(Consumer<HtmlDataListener<T>> call) throws InterruptedException {
        BlockingQueue<Object[]> q = new LinkedBlockingQueue<>();
        call.accept(v -> q.add(new Object[] {v}));
        Object[] r = q.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", r);
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    static void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    static void edt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {});
    }

    public static <T extends Component> T find(Component root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof Container)
            for (Component c : ((Container) root).getComponents()) {
                T t = find(c, type);
                if (t != null) return t;
            }
        return null;
    }
}
