/*
 * Checks that the FIND action puts a find bar inside a loaded panel and that the bar's Esc action
 * takes it out again. The test waits for the page-changed event, runs both Swing actions on the
 * event thread with invokeAndWait, and disposes the panel in every case.
 */
package com.mathworks.html;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.concurrent.*;
import javax.swing.*;

import org.junit.Test;

/** J18: the find bar (SimpleFindPanel in a MessageBarFindInPageHandler) opened on a legacy-engine page and closed with Esc. */
public class LegacyFindBarTest {

    @Test
    public void findBarFindsInPage() throws Exception {
        HtmlPanel p = new HtmlPanel();
        try {
            CountDownLatch loaded = new CountDownLatch(1);
            // The listener is added before setHtmlText so the load event cannot be missed.
            p.addPageChangedListener(e -> loaded.countDown());
            p.setHtmlText("<html><body>one two One three</body></html>");
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
            SimpleFindPanel bar = new SimpleFindPanel(p);
            BasicHtmlActions actions = new BasicHtmlActions(p, new DefaultHtmlActionLabels());
            actions.setFindInPageHandler(new MessageBarFindInPageHandler(p, bar));
            SwingUtilities.invokeAndWait(() -> actions.getBasicActions().get(StandardHtmlActionId.FIND).actionPerformed(new ActionEvent(p, 0, "find")));
            // Whether the bar is a descendant of the panel's component is how its visibility is
            // judged.
            assertTrue(SwingUtilities.isDescendingFrom(bar.getComponent(), p.getComponent()));
            // Runs the action bound to findpanel.escape.close directly, as the Esc key would.
            SwingUtilities.invokeAndWait(() -> ((JComponent) bar.getComponent()).getActionMap().get("findpanel.escape.close").actionPerformed(null));
            assertFalse(SwingUtilities.isDescendingFrom(bar.getComponent(), p.getComponent()));
        } finally {
            // Disposing in finally releases the panel even when an assertion fails.
            p.dispose();
        }
    }
}
