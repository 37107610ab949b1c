/*
 * Creates browser panels and hands each panel's Swing component to one waiting listener, whichever
 * of the two shows up first. buildSupport returns the panel at once and records its component
 * later on the event dispatch thread. doWhenPanelCreated either fires at once with a stored
 * component or parks the listener until setBrowserComponent runs. Both sides are synchronized and
 * clear what they stored after use, so a stored component or a parked listener is consumed once.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.HtmlPanelSupport;
import com.mathworks.html.HtmlPanelSupportFactory;
import com.teamdev.jxbrowser.Browser;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class JxBrowserFactory implements HtmlPanelSupportFactory
{
    /**
     * Null when built with the public constructor, in which case each panel gets its browser from
     * the one-argument panel factory method.
     */
    private final Browser fBrowser;
    private Component fBrowserComponent;
    private ComponentCreatedListener fCreatedListener;

    public JxBrowserFactory()
    {
        this(null);
    }

    JxBrowserFactory(Browser browser)
    {
        fBrowser = browser;
    }

    @Override
    public HtmlPanelSupport buildSupport(BrowserListeners listeners)
    {
        final JxBrowserPanel jbp = createJxBrowserPanel(listeners);
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Deferred to the event dispatch thread, so a listener registered right after
                // buildSupport may find no component yet and be parked instead.
                setBrowserComponent(jbp.getComponent());
            }
        });
        return jbp;
    }

    private JxBrowserPanel createJxBrowserPanel(BrowserListeners listeners)
    {
        if (fBrowser == null)
            return JxBrowserPanel.createJxBrowserPanel(listeners);
        return JxBrowserPanel.createJxBrowserPanel(fBrowser, listeners);
    }

    private synchronized void setBrowserComponent(Component browserComponent)
    {
        if (fCreatedListener != null) {
            fCreatedListener.panelCreated(browserComponent);
            fCreatedListener = null;
        }
        else
            fBrowserComponent = browserComponent;
    }

    @Override
    public synchronized void doWhenPanelCreated(final ComponentCreatedListener listener)
    {
        // Only one listener is kept, so a second call before the component arrives replaces the
        // first.
        if (fBrowserComponent == null)
            fCreatedListener = listener;
        else {
            listener.panelCreated(fBrowserComponent);
            fBrowserComponent = null;
        }
    }
}
