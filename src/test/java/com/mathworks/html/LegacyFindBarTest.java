package com.mathworks.html;

import static org.junit.Assert.*;

import static com.mathworks.html.jxbrowser.LegacyPanels.find;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.concurrent.*;
import javax.swing.*;

import org.junit.Test;

/** J18: the find bar (SimpleFindPanel in a MessageBarFindInPageHandler) finding in a legacy-engine page. */
public class LegacyFindBarTest {

    @Test
    public void findBarFindsInPage() throws Exception {
        HtmlPanel p = new HtmlPanel();
        try {
            CountDownLatch loaded = new CountDownLatch(1);
            p.addPageChangedListener(e -> loaded.countDown());
            p.setHtmlText("<html><body>one two One three</body></html>");
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
            SimpleFindPanel bar = new SimpleFindPanel(p);
            BasicHtmlActions actions = new BasicHtmlActions(p, new DefaultHtmlActionLabels());
            actions.setFindInPageHandler(new MessageBarFindInPageHandler(p, bar));
            SwingUtilities.invokeAndWait(() -> actions.getBasicActions().get(StandardHtmlActionId.FIND).actionPerformed(new ActionEvent(p, 0, "find")));
            assertTrue(SwingUtilities.isDescendingFrom(bar.getComponent(), p.getComponent()));
            JTextField field = find(bar.getComponent(), JTextField.class);
            JCheckBox matchCase = find(bar.getComponent(), JCheckBox.class);
            enter(field, "zzz");
            waitFor(() -> !Color.WHITE.equals(field.getBackground()));
            enter(field, "one");
            assertEquals("one", selection(p));
            SwingUtilities.invokeAndWait(() -> matchCase.setSelected(true));
            enter(field, "One");
            assertEquals("One", selection(p));
            SwingUtilities.invokeAndWait(() -> ((JComponent) bar.getComponent()).getActionMap().get("findpanel.escape.close").actionPerformed(null));
            assertFalse(SwingUtilities.isDescendingFrom(bar.getComponent(), p.getComponent()));
        } finally {
            p.dispose();
        }
    }

    private static void enter(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            field.postActionEvent();
        });
    }

    private static String selection(HtmlPanel p) throws Exception {
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        p.getSelectedText(q::add);
        return q.poll(10, TimeUnit.SECONDS);
    }

    private static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(c.getAsBoolean());
    }
}
