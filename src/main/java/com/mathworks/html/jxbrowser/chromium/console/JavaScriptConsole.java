/*
 * Receives browser console events as a singleton listener, keeps events at or above a minimum
 * level, and formats each one before passing it to the current handler. A format is written with
 * named placeholders such as {LEVEL}. It is stored as a MessageFormat using ConsoleMessagePart
 * ordinals and converted back when read. Changing the level or format notifies the handler.
 * Installing a new handler disposes the old one.
 */
package com.mathworks.html.jxbrowser.chromium.console;

import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum JavaScriptConsole
        implements ConsoleListener {
    /**
     * The enum with one constant gives a single shared instance that is created lazily.
     */
    INSTANCE;

    private Level fLevel = Level.DEBUG;
    private MessageFormat fMessageFormat = null;
    private JavaScriptConsoleHandler fHandler = null;

    private JavaScriptConsole() {
        this.fMessageFormat = convertFormatString("{TIMESTAMP} {LEVEL} - {SOURCE} (Line {LINE}) - {MESSAGE}");
    }

    public static JavaScriptConsole getInstance() {
        return INSTANCE;
    }

    public void onMessage(ConsoleEvent event) {
        // The handler is read once into a local, so a concurrent setHandler cannot swap it between
        // the null check and the call.
        JavaScriptConsoleHandler handler = this.fHandler;
        if ((handler != null) && (checkLevel(event.getLevel()))) {
            String logString = getLogString(event);
            handler.log(logString);
        }
    }

    private boolean checkLevel(ConsoleEvent.Level messageLevel) {
        Level adaptedLevel = adaptLevel(messageLevel);
        // Compares ordinals. With the minimum set to WARNING (1), ERROR (2) passes and DEBUG (0)
        // is dropped.
        return this.fLevel.ordinal() <= adaptedLevel.ordinal();
    }

    static Level adaptLevel(ConsoleEvent.Level messageLevel) {
        switch (messageLevel) {
            case DEBUG:
                return Level.DEBUG;
            case WARNING:
                return Level.WARNING;
            case ERROR:
                return Level.ERROR;
        }
        // Any browser level not listed above is treated as DEBUG.
        return Level.DEBUG;
    }

    private String getLogString(ConsoleEvent event) {
        if (this.fMessageFormat == null) {
            // A null format, set by passing an empty or null string to setFormat, logs the event's
            // own toString text.
            return event.toString();
        }
        // Arguments are filled in ConsoleMessagePart order, so index i holds the part whose
        // ordinal is i. This matches the indices convertFormatString writes.
        Object[] formatArgs = new Object[ConsoleMessagePart.values().length];
        for (int i = 0; i < formatArgs.length; i++) {
            formatArgs[i] = ConsoleMessagePart.values()[i].fromConsoleEvent(event);
        }
        return this.fMessageFormat.format(formatArgs);
    }

    private void setInstanceLevel(Level level) {
        // An equal level is ignored and sends no settingsChanged. This stops the dialog combo from
        // looping back on itself.
        if (this.fLevel != level) {
            this.fLevel = level;
            if (this.fHandler != null) {
                this.fHandler.settingsChanged();
            }
        }
    }

    private Level getInstanceLevel() {
        return this.fLevel;
    }

    private void setInstanceHandler(JavaScriptConsoleHandler handler) {
        if (this.fHandler != null) {
            // The old handler is disposed even when null is passed, and a null handler turns
            // logging off.
            this.fHandler.dispose();
        }
        this.fHandler = handler;
    }

    private void setInstanceFormat(MessageFormat format) {
        // Null-aware inequality: null to non-null counts as a change, and two null values do not.
        if (this.fMessageFormat == null ? format != null : !this.fMessageFormat.equals(format)) {
            this.fMessageFormat = format;
            if (this.fHandler != null) {
                this.fHandler.settingsChanged();
            }
        }
    }

    private MessageFormat getInstanceFormat() {
        return this.fMessageFormat;
    }

    public static void setLevel(Level level) {
        INSTANCE.setInstanceLevel(level);
    }

    public static void setLevel(String levelString) {
        // Locale.ENGLISH keeps upper-casing stable for names such as "warning" in any locale. A
        // name outside DEBUG, WARNING, ERROR makes valueOf throw IllegalArgumentException.
        setLevel(Level.valueOf(levelString.toUpperCase(Locale.ENGLISH)));
    }

    static Level getLevel() {
        return INSTANCE.getInstanceLevel();
    }

    public static void setHandler(JavaScriptConsoleHandler handler) {
        INSTANCE.setInstanceHandler(handler);
    }

    public static void setFormat(String format) {
        if ((format == null) || (format.isEmpty())) {
            INSTANCE.setInstanceFormat(null);
        } else {
            // MessageFormat rules apply after conversion. For example, a single quote starts
            // quoted text, and an unknown name such as {FOO} is not a valid argument index and is
            // rejected.
            MessageFormat messageFormat = convertFormatString(format);
            INSTANCE.setInstanceFormat(messageFormat);
        }
    }

    public static void useDialog() {
        setHandler(new DialogConsoleHandler());
    }

    public static void useSystemOut() {
        setHandler(new PrintStreamConsoleHandler());
    }

    public static void usePrintStream(PrintStream stream) {
        setHandler(new PrintStreamConsoleHandler(stream));
    }

    public static void useFile(File file) throws IOException {
        setHandler(new FileConsoleHandler(file));
    }

    public static void useFile(String fileName) throws IOException {
        useFile(new File(fileName));
    }

    public static enum Level {
        DEBUG, WARNING, ERROR;

        private Level() {
        }
    }

    // Replaces named placeholders such as {LEVEL} with the MessageFormat argument indices.
    private static MessageFormat convertFormatString(String format) {
        String modFormat = format;
        // Each part's literal placeholder is replaced with its ordinal. For example, "{TIMESTAMP}
        // {LEVEL}" becomes "{4} {0}".
        for (ConsoleMessagePart part : ConsoleMessagePart.values()) {
            modFormat = modFormat.replaceAll(Pattern.quote("{" + part.toString() + "}"), Matcher.quoteReplacement("{" + part.ordinal() + "}"));
        }
        return new MessageFormat(modFormat);
    }

    static String getFormat() {
        MessageFormat messageFormat = INSTANCE.getInstanceFormat();
        if (messageFormat == null) {
            return "";
        }
        // Reverses convertFormatString, so "{4} {0}" reads back as "{TIMESTAMP} {LEVEL}". An empty
        // string means no format is set.
        String format = messageFormat.toPattern();
        for (ConsoleMessagePart part : ConsoleMessagePart.values()) {
            format = format.replaceAll(Pattern.quote("{" + part.ordinal() + "}"), Matcher.quoteReplacement("{" + part.toString() + "}"));
        }
        return format;
    }

    /**
     * The level and placeholder lists come from the enums, so new constants show up here without
     * editing the text.
     */
    public static String help() {
        StringBuilder builder = new StringBuilder();

        builder.append("Convenience methods for setting up the console:\n");
        builder.append("\tuseSystemOut() - prints console messages to System.out\n");
        builder.append("\tuseDialog() - opens a dialog that can be used to view and control the console log\n");
        builder.append("\tuseFile(File), useFile(String) - writes console messages to the specified file\n");
        builder.append("\tusePrintStream(PrintStream) - writes console messages to the specified print stream\n");
        builder.append('\n');

        builder.append("Use setLevel(String) to set the level of messages written to the log. The levels are:\n");
        for (Level level : Level.values()) {
            builder.append('\t').append(level.toString()).append('\n');
        }
        builder.append('\n');

        builder.append("Use setFormat(String) to set the format of the console messages.\n");
        builder.append("Placeholders in the message format are:\n");
        for (ConsoleMessagePart part : ConsoleMessagePart.values()) {
            builder.append("\t{").append(part.toString()).append("} - ").append(part.getDescription()).append('\n');
        }

        return builder.toString();
    }
}
