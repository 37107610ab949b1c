// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.DisposeEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public class DisposeEvent<T> extends java.util.EventObject {
    public DisposeEvent(T source) { super(source); }
    @SuppressWarnings("unchecked")
    public T getSource() { return (T) super.getSource(); }
}
