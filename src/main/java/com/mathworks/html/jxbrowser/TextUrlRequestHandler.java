/*
 * Handles requests on the text protocol. The command part of the url is either an index into
 * cached urls, which navigates to the Url stored there, or literal HTML, which the navigator shows
 * directly.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.Url;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells the browser to present HTML text. 
 */
public class TextUrlRequestHandler extends CustomProtocolRequestHandler {

    /**
     * Matches only a run of digits with an optional trailing slash, such as 12 or 12/; content
     * such as 12a or /12 is treated as HTML.
     */
    private static final Pattern TEXT_INDEX_PATTERN = Pattern.compile("^(\\d+)/?$");

    private final BrowserNavigator fNavigator;
    private final StreamingTextUrlManager fUrlManager;

    public TextUrlRequestHandler(BrowserNavigator navigator, StreamingTextUrlManager urlManager) {
        // Registers for the text protocol, so only urls with that protocol reach
        // handleMatchedRequest.
        super("text");
        fNavigator = navigator;
        fUrlManager = urlManager;
    }

    @Override
    protected void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url) {
        String content = url.getCommand();
        Url maybeStreamingUrl = getCachedStreamingTextUrl(content);
        // A null here, from a non-index command or a null result from the manager, makes the
        // command itself the page's HTML.
        if (maybeStreamingUrl != null) {
            fNavigator.setCurrentLocation(maybeStreamingUrl);
        } else {
            fNavigator.setHtmlText(content);
        }
    }

    private Url getCachedStreamingTextUrl(String content) {
        Matcher matcher = TEXT_INDEX_PATTERN.matcher(content);
        if (matcher.find()) {
            // A digit run too long for an int is no index, so it is shown as literal text.
            try {
                return fUrlManager.getUrlForIndex(Integer.parseInt(matcher.group(1)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

}
