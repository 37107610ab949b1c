/*
 * Chooses how a failed URL load is handled. Override maps are asked in turn, and when none of them
 * returns a handler, a default handler writes a localized error message into the navigator as HTML
 * text.
 */
package com.mathworks.html;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public class HtmlPanelLoadFailureHandlerMap implements LoadFailureHandlerMap {

    private final static ResourceBundle LABEL_BUNDLE = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");

    private final List<LoadFailureHandlerMap> fOverrides = new LinkedList<LoadFailureHandlerMap>();

    @Override
    public PageLoadFailureHandler getHandler(LoadFailure type) {

        // The first non-null handler wins. Because addOverrides inserts each map at the front, the
        // most recently added map is asked first.
        for (final LoadFailureHandlerMap failureHandler : fOverrides) {
            final PageLoadFailureHandler handler = failureHandler.getHandler(type);
            if (handler != null) {
                return handler;
            }
        }

        // A new default handler is built on each call, so getHandler never returns null.
        return new HtmlTextFailureHandler();
    }

    public void addOverrides(LoadFailureHandlerMap overrides) {
        fOverrides.add(0, overrides);
    }

    private class HtmlTextFailureHandler implements PageLoadFailureHandler {
        @Override
        public void handleLoadFailure(LoadFailure type, BrowserNavigator navigator, Url url) {
            final String messageKey = getMessageKey(type);
            // The failed url is passed as argument {0} of the message pattern read from the
            // bundle.
            navigator.setHtmlText(MessageFormat.format(getResourceString(messageKey), url));
        }
    }

    protected String getResourceString(String messageKey) {
        return LABEL_BUNDLE.getString(messageKey);
    }

    private static String getMessageKey(LoadFailure type) {
        // Only a proxy failure gets its own message; PAGE_NOT_FOUND and any other type use the
        // not-found text.
        if (type == LoadFailure.PROXY_CONNECTION_FAILED) {
            return "load_failure.proxy";
        } else {
            return "load_failure.not_found";
        }
    }
}
