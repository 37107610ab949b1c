/*
 * A Swing panel that hosts a BrowserView, blanks itself until the browser first finishes loading a
 * frame, and delays disposal of the browser. A one-shot load listener sets fReady on the Swing
 * thread, and paint then switches from clearing to normal painting. dispose() removes the view on
 * the Swing thread and disposes the browser either at once or through a shared daemon timer, so
 * that disposal never happens earlier than 1.5 s after construction. Removal and disposal both
 * hold the browser's monitor, which is the same lock the navigator and find classes take.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class JxBrowserChromiumComponent extends JPanel {
    /**
     * Daemon timer shared by all instances, so pending disposals do not keep the JVM alive.
     */
    private static final Timer DISPOSE_TIMER = new Timer(true);

    private final long fDisposeAfter;
    private final Browser fBrowser;
    /**
     * Written in markReady's Swing-thread runnable and read in paint, so both run on the event
     * thread.
     */
    private boolean fReady = false;

    JxBrowserChromiumComponent(final BrowserView browserView) {
        fBrowser = browserView.getBrowser();
        fBrowser.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent frameLoadEvent) {
                markReady();
                // The listener removes itself, so only the first finished frame load marks the
                // panel ready.
                browserView.getBrowser().removeLoadListener(this);
            }
        });

        setLayout(new BorderLayout());
        add(browserView, BorderLayout.CENTER);

        // The earliest time, in milliseconds, at which the browser may be disposed.
        fDisposeAfter = System.currentTimeMillis() + 1500;

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent focusEvent) {
                browserView.requestFocusInWindow();
            }
        });
    }

    private void markReady() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fReady = true;
                repaint();
            }
        });
    }

    @Override
    public void paint(Graphics graphics) {
        if (fReady) {
            super.paint(graphics);
        } else {
            Dimension size = getSize();
            // Until the first load finishes, the area is cleared instead of showing the view.
            graphics.clearRect(0, 0, size.width, size.height);
        }
    }

    void dispose() {
        SwingUtilities.invokeLater(new RemoveRunnable());
    }

    private class RemoveRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (fBrowser) {
                removeAll();
            }
            doBrowserDisposal();
        }
    }

    private void doBrowserDisposal() {
        // For example, if dispose runs 400 ms after construction, disposeIn is 1100 and the timer
        // is used. At 2000 ms, disposeIn is -500 and disposal happens immediately.
        long disposeIn = fDisposeAfter - System.currentTimeMillis();
        if (disposeIn > 0) {
            // Dispose asynchronously:
            DISPOSE_TIMER.schedule(new DisposeTask(), disposeIn);
        } else {
            // When the delay has already passed, dispose runs right away on the Swing thread,
            // under the browser lock like the timer path.
            synchronized (fBrowser) {
                fBrowser.dispose();
            }
        }
    }

    private class DisposeTask extends TimerTask {
        @Override
        public void run() {
            synchronized (fBrowser) {
                fBrowser.dispose();
            }
        }
    }
}
