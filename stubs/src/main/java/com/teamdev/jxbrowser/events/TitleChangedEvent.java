// Stand-in for JxBrowser's com.teamdev.jxbrowser.events.TitleChangedEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.events;

public class TitleChangedEvent {
    private final String title;

    public TitleChangedEvent(String title) { this.title = title; }

    public String getTitle() { return title; }
}
