/*
 * Prints each console line to a PrintStream, System.out by default. Disposal leaves the stream
 * open, and settings changes are ignored because it has no controls.
 */
package com.mathworks.html.jxbrowser.chromium.console;

import java.io.PrintStream;

class PrintStreamConsoleHandler
        implements JavaScriptConsoleHandler {
    private final PrintStream fPrintStream;

    PrintStreamConsoleHandler() {
        this(System.out);
    }

    PrintStreamConsoleHandler(PrintStream printStream) {
        this.fPrintStream = printStream;
    }

    public void log(String message) {
        this.fPrintStream.println(message);
    }

    public void dispose() {
    }

    public void settingsChanged() {
    }
}
