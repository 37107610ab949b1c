/*
 * Creates JxBrowser Browser instances on the browser thread, retrying a few times before giving
 * up. The browser type comes from the user setting when that names a supported type, else from a
 * platform-based default computed once at class load. For the Mozilla type, a writable directory
 * under the resource directory is first published as a system property. Class loading also removes
 * a leftover directory from the system temp directory.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserQueue;
import com.mathworks.html.BrowserSettings;
import com.mathworks.html.HtmlPanel;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserFactory;
import com.teamdev.jxbrowser.BrowserType;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

class BrowserBuilder {

    private static final BrowserType DEFAULT_BROWSER_TYPE = determineDefaultBrowserType();

    private static final String JXBROWSER_DIR_NAME = ".JxBrowser";
    private static final String MOZILLA_EXTRACT_PROPERTY = "jxbrowser.xulrunner.dir";

    static {
        cleanupTempDir();
    }

    private static BrowserType determineDefaultBrowserType() {
        // Checks run in order: IE only on 64-bit where the platform browser is IE, then Mozilla on
        // Linux, then Safari where the platform browser is Safari. Everything else gets Mozilla15,
        // such as a 32-bit system whose platform browser is IE.
        if (SystemUtils.is64Bit() && BrowserType.getPlatformSpecificBrowser().equals(BrowserType.IE)) {
            return BrowserType.IE;
        } else if (SystemUtils.isLinux()) {
            return BrowserType.Mozilla;
        } else if (BrowserType.getPlatformSpecificBrowser().equals(BrowserType.Safari)) {
            return BrowserType.Safari;
        } else {
            return BrowserType.Mozilla15;
        }
    }

    private BrowserBuilder() {
    }

    static Browser createBrowser() {
        int tries = 5;
        // With tries starting at 5, the pre-decrement yields 4, 3, 2, 1, 0: five attempts, the
        // last with reportFailure true, and up to four 200 ms pauses between them, none after the
        // final one.
        while (--tries >= 0) {
            Browser browser = createBrowser(tries == 0);
            if (browser != null)
                return browser;
            if (tries > 0) {
                pause(200);
            }
        }
        // Reached only when all five attempts returned null, which for the last one means
        // assertions are disabled.
        return null;
    }

    private static Browser createBrowser(boolean reportFailure) {
        final BrowserType browserType = determineBrowserType();
        try {
            prepareBrowserFactory(browserType);
            // Create the browser on the browser thread.
            return BrowserQueue.invokeAndReturn(new Callable<Browser>() {
                public Browser call() throws Exception {
                    return BrowserFactory.createBrowser(browserType);
                }

            });
        } catch (Throwable t) {
            // createBrowser() passes reportFailure only for its last attempt, so earlier retries
            // stay silent.
            if (reportFailure && !assertionsOff) {
                throw new AssertionError(displayFailure(t));
            }
        }
        // Failures on an earlier attempt, or with assertions disabled, end here as null so the
        // caller can retry or give up.
        return null;
    }

    private static BrowserType determineBrowserType() {
        BrowserType browserType = getBrowserTypeFromSetting();
        if (browserType != null) {
            if (browserType.isSupported()) {
                return browserType;
            } else {
                System.out.println("User-specified browser type \"" + browserType.getName() + "\" is unsupported.");
                System.out.println("Using default browser type of \"" + DEFAULT_BROWSER_TYPE.getName() + "\"");
            }
        }
        return DEFAULT_BROWSER_TYPE;
    }

    private static BrowserType getBrowserTypeFromSetting() {
        String browserTypeName = BrowserSettings.getProperty("JxBrowser.BrowserType");
        try {
            // valueOf throws for a missing setting (null name) or an unknown name; both are caught
            // and mean no user choice.
            BrowserHolder.Type type = BrowserHolder.Type.valueOf(browserTypeName);
            return (type == null) ? null : type.getBrowserType();
        } catch (Exception e) {
            return null;
        }
    }

    private static void prepareBrowserFactory(BrowserType browserType) {
        if (browserType.equals(BrowserType.Mozilla)) {
            prepareMozilla();
        }
    }

    private static void prepareMozilla() {
        //
        // Use a sub-directory of the resource directory as the Mozilla directory.
        //
        File mozillaDir = getMozillaDirectory();
        if (mozillaDir != null) {
            //
            // Set a system property with the absolute path of the directory.
            //
            try {
                System.setProperty(MOZILLA_EXTRACT_PROPERTY, mozillaDir.getCanonicalPath());
            } catch (IOException e) {
                // leave property unset
            }
        }
    }

    private static File getMozillaDirectory() {
        File resourceDir = HtmlPanel.getResourceDirectory();
        if (resourceDir != null) {
            File mozillaDir = new File(resourceDir, JXBROWSER_DIR_NAME);
            // The directory is accepted only if it exists or can be created and is writable;
            // otherwise null leaves the system property untouched.
            if (    (mozillaDir.exists() || mozillaDir.mkdirs())    &&
                    mozillaDir.canWrite() ) {
                return mozillaDir;
            }
        }
        return null;
    }

    private static String displayFailure(Throwable t) {
        // The stack trace is printed as a side effect before the message goes into the
        // AssertionError.
        t.printStackTrace();
        return "Failed to create JxBrowser instance.";
    }

    private static void pause(long delayMS) {
        try {
            Thread.sleep(delayMS);
        } catch (Exception e) {
        }
    }

    //
    // Deletes the jxbrowser.Build.Unknown directory in the system temp directory,
    // if there is one.
    //
    private static void cleanupTempDir() {
        final File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        File jxbDir = new File(tmpDir, "jxbrowser.Build.Unknown");
        if (jxbDir.exists() && jxbDir.isDirectory()) {
            try {
                deleteRecursively(jxbDir);
            } catch (Throwable t) {
            }
        }
    }

    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Deletion is depth first, and the first child that cannot be deleted stops the walk,
            // leaving the remaining entries and the directory itself in place.
            for (File child : children) {
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    private static final boolean assertionsOff;

    static {
        // desiredAssertionStatus reflects whether assertions were enabled for this class at
        // launch, so without them the final creation failure is silent.
        assertionsOff = !BrowserBuilder.class.desiredAssertionStatus();
    }

}
