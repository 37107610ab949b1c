/*
 * Handles requests on the text custom protocol by sending the navigator either to a Url kept by
 * the StreamingTextUrlManager or straight to raw HTML. A command that is only digits, optionally
 * followed by one slash, is read as an index and looked up; any other command, or an index for
 * which the manager returns null, is passed to setHtmlText as the page's HTML.
 */
package com.mathworks.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUrlRequestHandler extends CustomProtocolRequestHandler {
    private static final Pattern TEXT_INDEX_PATTERN;
    private final BrowserNavigator fNavigator;
    private final StreamingTextUrlManager fUrlManager;

    public TextUrlRequestHandler(final BrowserNavigator _navigator, final StreamingTextUrlManager _urlManager) {
        super("text");
        fNavigator = _navigator;
        fUrlManager = _urlManager;
    }

    @Override
    protected void handleMatchedRequest(final BrowserRequest _request, final CustomProtocolUrl url) {
        final String commandUrl = url.getCommand();
        // Null here means the command was not an index or no Url was found for it.
        final Url streamingTextUrl = this.getCachedStreamingTextUrl(commandUrl);
        if (streamingTextUrl != null) {
            fNavigator.setCurrentLocation(streamingTextUrl);
        } else {
            fNavigator.setHtmlText(commandUrl);
        }
    }

    private Url getCachedStreamingTextUrl(final String commandUrl) {
        final Matcher matcher = TextUrlRequestHandler.TEXT_INDEX_PATTERN.matcher(commandUrl);
        if (matcher.find()) {
            // The pattern allows only digits, so parsing fails only when a long digit string
            // overflows int; no index is that large.
            try {
                final int index = Integer.parseInt(matcher.group(1));
                return fUrlManager.getUrlForIndex(index);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static {
        // Example: "12" and "12/" match with group 1 equal to "12"; "12/a", "a12" and "12//" do
        // not match.
        TEXT_INDEX_PATTERN = Pattern.compile("^(\\d+)/?$");
    }
}
