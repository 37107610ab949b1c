/*
 * Prints through the engine's own print call on the browser queue, then reports TRUE to the
 * listener. dispose has nothing to release.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.Browser;

class JxBrowserPrintApiStrategy implements PrintStrategy {

    public void print(final JxBrowserPanel panel, final HtmlDataListener<Boolean> successListener) {
        panel.getBrowser().invokeLater(new CommonBrowserRunnable() {
            @Override
            public void handleBrowser(Browser browser) {
                browser.print();
                successListener.dataRetrieved(Boolean.TRUE);
            }
        });
    }

    public void dispose() {
        //do nothing.
    }
}
