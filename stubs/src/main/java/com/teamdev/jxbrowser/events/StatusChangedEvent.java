// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.StatusChangedEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

public class StatusChangedEvent {
    private final String text;

    public StatusChangedEvent(String text) { this.text = text; }

    public String getStatusText() { return text; }
}
