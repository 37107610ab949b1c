/*
 * Opens a URL in the desktop's default browser and reports to the done handler whether it was
 * handed over. Web and file URLs become URIs and custom-protocol URLs give null. A null URI or a
 * failing browse call reports false.
 */
package com.mathworks.html;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Will open URLs in the user's system default browser.
 *
 */
class DefaultSystemBrowserStrategy implements SystemBrowserStrategy {

    @Override
    public void openSystemBrowser(final Url url, HtmlDataListener<Boolean> doneHandler) {
        final URI openURI = new SystemBrowserHandler().transformUrl(url);
        if (openURI != null) {
            try {
                // A desktop that cannot browse throws UnsupportedOperationException, reported as
                // failure like an IOException.
                Desktop.getDesktop().browse(openURI);
                doneHandler.dataRetrieved(true);
                // Returning here keeps the done handler from being called a second time with
                // false.
                return;
            } catch (IOException | UnsupportedOperationException e) {}
        }
        doneHandler.dataRetrieved(false);
    }
    
    private static class SystemBrowserHandler extends UrlTransformer<URI>
    {
        @Override
        protected URI transformWebUrl(final WebUrl url) {
            try {
                // A URL whose text is not a valid URI gives null, so the caller reports false
                // without browsing.
                return url.toURL().toURI();
            } catch (final URISyntaxException e) {
                return null;
            }
        }

        @Override
        protected URI transformFileUrl(final FileUrl url) {
            return url.getFile().toURI();
        }

        @Override
        protected URI transformCustomProtocolUrl(final CustomProtocolUrl url) {
            return null;
        }
    }
}
