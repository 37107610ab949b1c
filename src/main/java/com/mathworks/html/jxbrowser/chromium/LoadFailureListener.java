/*
 * Turns Chromium frame-load failures into host load-failure handling. A recognised error code
 * selects a LoadFailure. The handler registered for it gets the failure, the navigator and the
 * failed URL, and then the navigator is asked to correct its history.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.LoadFailure;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.NetError;

public class LoadFailureListener extends LoadAdapter {
    private final JxBrowserChromiumNavigator fNavigator;
    private final LoadFailureHandlerMap fHandlerMap;

    public LoadFailureListener(final JxBrowserChromiumNavigator aNavigator, final LoadFailureHandlerMap aHandlers) {
        fNavigator = aNavigator;
        fHandlerMap = aHandlers;
    }

    @Override
    public void onFailLoadingFrame(FailLoadingEvent event) {
        final LoadFailure failure = getLoadFailureForEvent(event);
        if (failure != null) {
            final Url failedUrl = Url.parseSilently(event.getValidatedURL());
            fHandlerMap.getHandler(failure).handleLoadFailure(failure, fNavigator, failedUrl);
            // Runs only after the handler returns, and only for recognised failures.
            fNavigator.correctHistoryAfterPageLoad();
        }
    }

    private static LoadFailure getLoadFailureForEvent(FailLoadingEvent event) {
        try {
            final NetError error = event.getErrorCode();
            // Only PROXY_CONNECTION_FAILED and FILE_NOT_FOUND map to a failure. Any other code, or
            // an exception while reading it, yields null and the event is ignored.
            switch (error) {
                case PROXY_CONNECTION_FAILED: return LoadFailure.PROXY_CONNECTION_FAILED;
                case FILE_NOT_FOUND: return LoadFailure.PAGE_NOT_FOUND;
                default:
                    break;
            }
        } catch (Exception  e) {
            // Unknown error codes are not handled.
        }
        return null;
    }
}
