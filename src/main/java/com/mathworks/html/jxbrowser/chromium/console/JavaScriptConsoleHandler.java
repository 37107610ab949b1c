/*
 * Receives formatted console lines, disposal on replacement, and settings-change notices.
 */
package com.mathworks.html.jxbrowser.chromium.console;

public interface JavaScriptConsoleHandler {
    void log(String message);

    void dispose();

    void settingsChanged();
}
