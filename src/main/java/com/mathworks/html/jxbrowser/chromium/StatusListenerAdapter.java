/*
 * Forwards every browser status-text change to a StatusTextListener. Text that parses as a URL is
 * replaced by its unencoded form, and any other text is passed through unchanged.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.events.StatusEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;

public class StatusListenerAdapter implements StatusListener {

    private final StatusTextListener fStatusTextListener;

    public StatusListenerAdapter(StatusTextListener statusTextListener) {
        fStatusTextListener = statusTextListener;
    }

    public void onStatusChange(final StatusEvent statusEvent) {
        // If the status text is a URL, show it unencoded
        String status = statusEvent.getText();
        // parseSilently is used so that ordinary status text, which is not a URL, yields null here
        // instead of stopping the update.
        Url url = Url.parseSilently(status);
        if (url != null) {
            status = url.getUnencodedUrl();
        }
        fStatusTextListener.statusChanged(new StatusTextChangedEvent(status));
    }
}
