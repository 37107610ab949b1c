package com.mathworks.html.jxbrowser.chromium.console;

import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

enum ConsoleMessagePart {
    LEVEL("The level of the message - DEBUG, INFO, WARNING, ERROR"),
    LINE("The line number in the JavaScript source where the message occurred"),
    SOURCE("The source of the console message"),
    MESSAGE("The text of the console message"),
    TIMESTAMP("The time that the message occurred");
    private final String fDescription;

    private ConsoleMessagePart(String description) {
        this.fDescription = description;
    }

    String getDescription() {
        return this.fDescription;
    }

    String fromConsoleEvent(ConsoleEvent e) {
        switch (this) {
            case LEVEL:
                // The browser level is mapped onto the console's own three levels, so the text is
                // DEBUG, WARNING or ERROR.
                return JavaScriptConsole.adaptLevel(e.getLevel()).toString();
            case LINE:
                return String.valueOf(e.getLineNumber());
            case SOURCE:
                return e.getSource();
            case MESSAGE:
                return e.getMessage();
            case TIMESTAMP:
                // The time comes from the clock when the line is formatted, not from the event. A
                // new formatter is made on each call, so no instance is shared between threads.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                return dateFormat.format(new Date());
            default:
                return "";
        }
    }
}
