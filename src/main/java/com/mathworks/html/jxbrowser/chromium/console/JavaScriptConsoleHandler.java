package com.mathworks.html.jxbrowser.chromium.console;

/**
 * Handlers receive fully formatted lines; dispose is called when another handler replaces this
 * one.
 */
public abstract interface JavaScriptConsoleHandler {
    public abstract void log(String message);

    public abstract void dispose();

    /**
     * Called after the level or format changes, on the caller's thread.
     */
    public abstract void settingsChanged();
}
