/*
 * Streams HTML into a browser as it navigates, as a policy delegate. Each navigation URL is handed
 * to the inherited writer, and the navigation is vetoed only when that write fails. Write errors
 * are shown as page content through the browser holder.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.AbstractStreamingTextHandler;
import com.mathworks.html.HtmlTextWriter;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.WebPolicyDelegate;
import com.teamdev.jxbrowser.events.NavigationEvent;

public class StreamingTextHandler extends AbstractStreamingTextHandler
    implements WebPolicyDelegate {
    private final BrowserHolder fBrowser;

    public StreamingTextHandler(BrowserHolder browser)
    {
        super();
        this.fBrowser = browser;
    }

    public StreamingTextHandler(BrowserHolder browser, HtmlTextWriter writer)
    {
        super(writer);
        this.fBrowser = browser;
    }

    public synchronized boolean allowNavigation(final NavigationEvent event)
    {
        Url url = Url.parseSilently(event.getUrl());
        // A URL that parses to null is allowed without writing. Otherwise the write happens here,
        // inside the policy check. Navigation is blocked only on FAILURE, so other statuses let it
        // proceed. Being synchronized, two navigations never write at the same time.
        return (url == null) || (super.writeHtmlForUrl(url) != HtmlWriteStatus.FAILURE);
    }

    /**
     * Sets the given HTML directly as the browser content, on the browser queue.
     * @param message The HTML to show.
     */
    protected void handleWriteException(final String message)
    {
        // Posted through the holder rather than calling the browser directly, so the content is
        // set when the holder runs the queued work.
        fBrowser.invokeLater(new CommonBrowserRunnable()
        {
            public void handleBrowser(Browser browser)
            {
                browser.setContent(message);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public boolean allowMimeType(String mimeType, NavigationEvent navigationEvent) {
        // Every MIME type is accepted.
        return true;
    }
}
