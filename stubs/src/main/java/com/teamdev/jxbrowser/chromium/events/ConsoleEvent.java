// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.ConsoleEvent: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public class ConsoleEvent {
    public enum Level { DEBUG, LOG, WARNING, ERROR }
    private final Level level; private final int line; private final String source, message;
    public ConsoleEvent(Level level, String message, String source, int line) { this.level = level; this.message = message; this.source = source; this.line = line; }
    public Level getLevel() { return level; }
    public int getLineNumber() { return line; }
    public String getSource() { return source; }
    public String getMessage() { return message; }
    public String toString() { return level + " " + source + ":" + line + " " + message; }
}
