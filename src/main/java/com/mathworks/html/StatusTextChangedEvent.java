/*
 * Holds one status text, fixed at construction and returned unchanged by getStatusText.
 */
package com.mathworks.html;

public class StatusTextChangedEvent {
    private final String fText;

    public StatusTextChangedEvent(final String _text) {
        fText = _text;
    }

    public String getStatusText() {
        return fText;
    }
}
