/*
 * Controls the browser, Chromium-process and IPC loggers from LoggerProvider, either together or
 * one at a time. Each enum constant wraps one logger and remembers the level last set through it.
 * init switches off every logger that has no such level, so levels set before init are kept.
 * setLogFolder gives each logger a plain-text file in the chosen folder. The string setters parse
 * names and print a message to standard output instead of throwing.
 */
package com.mathworks.html.jxbrowser.chromium.logging;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class JxBrowserChromiumLogger {
    
    public enum LogType {
        BROWSER("Browser", LoggerProvider.getBrowserLogger()),
        CHROMIUM("Chromium", LoggerProvider.getChromiumProcessLogger()),
        IPC("IPC", LoggerProvider.getIPCLogger());

        private final String iDisplayName;
        /**
         * Null means no level has been set through this constant yet; init relies on this to
         * choose between keeping the level and switching the logger off.
         */
        private Level        iUserLevel = null;
        private final Logger iLogger;

        LogType(String displayName, Logger logger) {
            iDisplayName = displayName;
            iLogger = logger;
        }

        // Logging stays off unless a level has been set explicitly.
        private synchronized void init() {
            if (iUserLevel == null) {
                setLevel(Level.OFF);
            }
        }

        public synchronized void setLevel(Level level) {
            iUserLevel = level;
            iLogger.setLevel(level);
        }

        public synchronized void setHandler(Handler newHandler) {
            // Old handlers are closed, not just removed, so a file from an earlier setLogFolder
            // call is released. Passing null leaves the logger with no handlers.
            Handler[] handlers = iLogger.getHandlers();
            for (Handler handler : handlers) {
                handler.close();
                iLogger.removeHandler(handler);
            }
            if (newHandler != null) {
                iLogger.addHandler(newHandler);
            }
        }

        public String getDisplayName() {
            return iDisplayName;
        }
    }

    public static void init() {
        LogType[] types = LogType.values();
        for (LogType logtype : types) {
            logtype.init();
        }
    }

    public synchronized static void setLogFolder(String folder) throws IOException {
        for (LogType type : LogType.values()) {
            // The file is named after the constant in lower case, e.g. IPC gives ipc.log. The
            // English locale keeps this result the same in any default locale.
            String fileName = type.toString().toLowerCase(Locale.ENGLISH) + ".log";
            File logfile = new File(folder, fileName);
            // If creating a handler throws, the types before it already use their new files, and
            // the rest keep their old handlers.
            type.setHandler(new ChromiumFileHandler(logfile.getAbsolutePath()));
        }
    }

    private static class ChromiumFileHandler extends FileHandler {

        ChromiumFileHandler(String fileName) throws IOException, SecurityException {
            super(fileName);
            setFormatter(new SimpleFormatter());
        }

        @Override
        public synchronized void publish(LogRecord record) {
            super.publish(record);
        }
    }

    public synchronized static void setLevel(Level level) {
        LogType[] types = LogType.values();
        for (LogType logtype : types) {
            logtype.setLevel(level);
        }
    }

    public synchronized static void setLevel(String levelName) {
        try {
            setLevel(Level.parse(levelName));
        } catch (Throwable t) {
            System.out.println("Unknown level: " + levelName);
        }
    }

    public synchronized static void setLevel(LogType type, Level level) {
        type.setLevel(level);
    }

    public synchronized static void setLevel(String typeName, String levelName) {
        try {
            // Type names match case-insensitively, e.g. "chromium" gives CHROMIUM. Level.parse
            // accepts a level name such as "FINE" or an integer value.
            LogType type = LogType.valueOf(typeName.toUpperCase(Locale.ENGLISH));
            Level level = Level.parse(levelName);
            setLevel(type, level);
        } catch (Throwable t) {
            System.out.println(String.format("Unknown log type [%s] or level name [%s]", typeName, levelName));
        }
    }
    
}
