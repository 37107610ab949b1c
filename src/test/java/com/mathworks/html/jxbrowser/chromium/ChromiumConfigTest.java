/*
 * Checks process-wide Chromium configuration helpers: remote-debugging mode, the JavaScript
 * console sink, the Chromium data directory, temp-file permissions, the named loggers and the
 * language flag. Panels come from the ChromiumPanelTestBase helpers and scratch files from its tmp
 * folder. Asynchronous results are awaited with until from LegacyPanels. Each test changes static
 * settings and resets them in a finally block.
 */
package com.mathworks.html.jxbrowser.chromium;

import static com.mathworks.html.jxbrowser.LegacyPanels.*;
import static org.junit.Assert.*;

import com.mathworks.html.HtmlPanel;
import com.mathworks.html.jxbrowser.chromium.console.JavaScriptConsole;
import com.mathworks.html.jxbrowser.chromium.debug.*;
import com.mathworks.html.jxbrowser.chromium.extract.ChromiumDirectory;
import com.mathworks.html.jxbrowser.chromium.logging.JxBrowserChromiumLogger;
import com.teamdev.jxbrowser.chromium.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.*;
import java.util.Locale;
import java.util.concurrent.*;
import java.util.logging.*;
import org.junit.Test;

/** Chromium debugging, console, directories, logging and locale settings (jobs J51-J55). */
public class ChromiumConfigTest extends ChromiumPanelTestBase {

    /**
     * The listener receives the settings of each browser created while debugging is on. With base
     * port 9400, the first browser gets 9400. A browser created after it gets 9401 even once the
     * first is disposed, so a freed port is not handed out again. A port of 0 turns debugging off.
     */
    @Test public void debugModeNotifiesListenerPerBrowser() throws Exception {
        BlockingQueue<ChromiumDebugSettings> seen = new LinkedBlockingQueue<>();
        ChromiumDebugMode.useListener(seen::add, 9400);
        try {
            assertTrue(ChromiumDebugMode.isDebuggingEnabled());
            assertEquals("--remote-debugging-port=9401", ChromiumDebugMode.getChromiumSwitch(9401));
            HtmlPanel p = newPanel();
            ChromiumDebugSettings s = seen.poll(5, TimeUnit.SECONDS);
            assertEquals(9400, s.getPort());
            assertSame(s.getBrowser(), s.getBrowserView().getBrowser());
            p.dispose();
            newPanel().dispose();
            assertEquals(9401, seen.poll(5, TimeUnit.SECONDS).getPort());
            ChromiumDebugMode.setDebugPort(0);
            assertFalse("no port, no debugging", ChromiumDebugMode.isDebuggingEnabled());
        } finally {
            ChromiumDebugMode.disable();
        }
        assertFalse(ChromiumDebugMode.isDebuggingEnabled());
    }

    @Test public void consoleMessagesReachTheJavaScriptConsole() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JavaScriptConsole.usePrintStream(new PrintStream(out, true, "UTF-8"));
        JavaScriptConsole.setFormat("{LEVEL}|{LINE}|{MESSAGE}");
        try {
            show("<script>\nconsole.log('loaded', 1 + 1);\n</script>");
            until("console log", () -> out.toString("UTF-8").contains("DEBUG|2|loaded 2"));
            JavaScriptConsole.setLevel("warning");
            panel.executeScript("console.log('hidden'); console.warn('careful'); console.error('bad')");
            until("console error", () -> out.toString("UTF-8").contains("ERROR|1|bad"));
            assertTrue(out.toString("UTF-8").contains("WARNING|1|careful"));
            assertFalse(out.toString("UTF-8").contains("hidden"));
            try {
                JavaScriptConsole.setLevel("loud");
                fail();
            } catch (IllegalArgumentException expected) {
            }
            File log = new File(tmp.getRoot(), "console.log");
            JavaScriptConsole.useFile(log);
            JavaScriptConsole.setFormat(null);
            panel.executeScript("console.error('to file')");
            until("log file", () -> new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("to file"));
        } finally {
            JavaScriptConsole.setHandler(null);
            JavaScriptConsole.setLevel(JavaScriptConsole.Level.DEBUG);
            JavaScriptConsole.setFormat("{TIMESTAMP} {LEVEL} - {SOURCE} (Line {LINE}) - {MESSAGE}");
        }
    }

    /**
     * A folder whose chromium-version.txt does not match the current Chromium version is emptied
     * by create. create also leaves chromium-lock.txt in place until afterBrowserCreation removes
     * it and writes the current version. A second create on the now-matching folder keeps
     * unrelated files such as stale.bin.
     */
    @Test public void chromiumDirectoryKindsAndVersions() throws Exception {
        assertEquals("JxBrowser Version: " + ProductInfo.getVersion() + "\nChromium Version: " + JxBrowserVersionInfo.getChromiumVersion(), JxBrowserVersionInfo.getVersionInfo());
        String before = BrowserPreferences.getChromiumDir();
        File dir = tmp.newFolder("chromium");
        File stale = new File(dir, "stale.bin");
        Files.write(stale.toPath(), new byte[1]);
        Files.write(new File(dir, "chromium-version.txt").toPath(), "old".getBytes());
        try {
            JxBrowserChromiumFactory.setChromiumDirectory(dir);
            ChromiumDirectory d = ChromiumDirectory.create();
            assertEquals(dir.getCanonicalFile(), d.getDirectory().getCanonicalFile());
            assertFalse("a version mismatch empties the folder", stale.exists());
            assertTrue(new File(dir, "chromium-lock.txt").exists());
            d.afterBrowserCreation();
            assertFalse(new File(dir, "chromium-lock.txt").exists());
            assertEquals(JxBrowserVersionInfo.getChromiumVersion(), new String(Files.readAllBytes(new File(dir, "chromium-version.txt").toPath())).trim());
            Files.write(stale.toPath(), new byte[1]);
            assertEquals(dir.getCanonicalFile(), ChromiumDirectory.create().getDirectory().getCanonicalFile());
            assertTrue("a matching folder is kept", stale.exists());
        } finally {
            BrowserPreferences.setChromiumDir(before);
        }
    }

    /**
     * Points java.io.tmpdir at the scratch root, where a folder named after the current Chromium
     * version holds a read-only file. updatePermissions is expected to add only owner write,
     * giving rw-r--r--. The test needs a POSIX file system, since setPosixFilePermissions throws
     * UnsupportedOperationException elsewhere.
     */
    @Test public void tempDirFilesBecomeWritableByTheOwnerOnly() throws Exception {
        String before = System.getProperty("java.io.tmpdir");
        File jx = tmp.newFolder("jxbrowser-chromium-" + JxBrowserVersionInfo.getChromiumVersion());
        java.nio.file.Path f = Files.write(new File(jx, "chromium.bin").toPath(), new byte[1]);
        Files.setPosixFilePermissions(f, PosixFilePermissions.fromString("r--r--r--"));
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        try {
            TempDirPermissionUtils.updatePermissions();
            until("owner may write", () -> Files.getPosixFilePermissions(f).contains(PosixFilePermission.OWNER_WRITE));
            assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(f)));
        } finally {
            System.setProperty("java.io.tmpdir", before);
        }
    }

    /**
     * The one-argument setLevel changes the process and browser loggers alike; the two-argument
     * form changes only the named one. Invalid level or logger input changes nothing and throws
     * nothing, so ipc stays at WARNING. setLogFolder adds handlers writing browser.log, ipc.log
     * and chromium.log. The browser handlers are flushed before reading, since file output can be
     * buffered.
     */
    @Test public void loggerLevelsAndFolder() throws Exception {
        Logger browser = LoggerProvider.getBrowserLogger(), ipc = LoggerProvider.getIPCLogger();
        try {
            JxBrowserChromiumLogger.setLevel("FINE");
            assertEquals(Level.FINE, LoggerProvider.getChromiumProcessLogger().getLevel());
            JxBrowserChromiumLogger.setLevel("ipc", "WARNING");
            assertEquals(Level.WARNING, ipc.getLevel());
            assertEquals(Level.FINE, browser.getLevel());
            JxBrowserChromiumLogger.setLevel("ipc", "no such level");
            JxBrowserChromiumLogger.setLevel("nonsense");
            assertEquals(Level.WARNING, ipc.getLevel());
            File folder = tmp.newFolder("logs");
            JxBrowserChromiumLogger.setLogFolder(folder.getPath());
            browser.fine("browser line");
            for (Handler h : browser.getHandlers()) h.flush();
            assertTrue(new String(Files.readAllBytes(new File(folder, "browser.log").toPath())).contains("browser line"));
            assertTrue(new File(folder, "ipc.log").exists() && new File(folder, "chromium.log").exists());
        } finally {
            for (JxBrowserChromiumLogger.LogType t : JxBrowserChromiumLogger.LogType.values()) t.setHandler(null);
            JxBrowserChromiumLogger.setLevel(Level.OFF);
        }
    }

    /**
     * The flag keeps language and country for pt_BR and en_US, drops the country for de_AT, and is
     * null for a bare pt. An override replaces the value from the default locale, and an empty
     * override falls back to that value again.
     */
    @Test public void chromiumLanguageFlag() {
        assertEquals("pt_BR", ChromiumLocaleUtils.getChromiumFlagValue(new Locale("pt", "BR")));
        assertEquals("de", ChromiumLocaleUtils.getChromiumFlagValue(new Locale("de", "AT")));
        assertNull(ChromiumLocaleUtils.getChromiumFlagValue(new Locale("pt")));
        assertEquals("en_US", ChromiumLocaleUtils.getChromiumFlagValue(Locale.US));
        try {
            ChromiumLocaleUtils.override("fr");
            assertEquals("fr", ChromiumLocaleUtils.getChromiumFlagValue());
            ChromiumLocaleUtils.override("");
            assertEquals(ChromiumLocaleUtils.getChromiumFlagValue(Locale.getDefault()), ChromiumLocaleUtils.getChromiumFlagValue());
        } finally {
            ChromiumLocaleUtils.clearOverride();
        }
    }
}
