/*
 * Writes console lines to a file through a buffered writer. A daemon timer flushes it every two
 * seconds, so lines reach disk in batches. IO errors are swallowed, and dispose stops the timer
 * and closes the file.
 */
package com.mathworks.html.jxbrowser.chromium.console;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Timer;
import java.util.TimerTask;

public class FileConsoleHandler
        implements JavaScriptConsoleHandler {
    private final Writer fFileWriter;
    private final Timer fTimer;

    public FileConsoleHandler(File file)
            throws IOException {
        // FileWriter without the append flag replaces any existing file contents.
        this.fFileWriter = new BufferedWriter(new FileWriter(file));

        // A daemon timer does not keep the JVM running. The first flush comes two seconds after
        // construction, then every two seconds.
        this.fTimer = new Timer(true);
        this.fTimer.schedule(new FlushTask(), 2000L, 2000L);
    }

    public FileConsoleHandler(String fileName) throws IOException {
        this(new File(fileName));
    }

    public void log(String message) {
        try {
            // Appends "\n" rather than the platform line separator.
            this.fFileWriter.write(message + "\n");
        } catch (IOException e) {
        }
    }

    public void dispose() {
        // The timer is cancelled first so no flush runs against the closed writer. Closing the
        // writer also flushes lines still in the buffer.
        this.fTimer.cancel();
        try {
            this.fFileWriter.close();
        } catch (IOException e) {
        }
    }

    public void settingsChanged() {
    }

    private class FlushTask
            extends TimerTask {
        private FlushTask() {
        }

        public void run() {
            try {
                FileConsoleHandler.this.fFileWriter.flush();
            } catch (IOException e) {
            }
        }
    }
}
