/*
 * Provides the fallback location under the system temp directory as one lazily created, shared
 * instance. It prefers a folder named after the JxBrowser version so later runs can reuse files
 * extracted there. If that folder cannot be made, it uses a newly created unique temp directory.
 * validate points JxBrowser's Chromium directory preference at this folder, then applies the
 * ExistingChromiumDirectory rules with waiting enabled.
 */
package com.mathworks.html.jxbrowser.chromium.extract;

import com.mathworks.html.jxbrowser.chromium.JxBrowserVersionInfo;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves as the temporary directory fallback.
 */
class TempDirChromiumDirectory extends ExistingChromiumDirectory {
    /**
     * This field is read and written only inside the synchronized getInstance.
     */
    private static TempDirChromiumDirectory sSingleton = null;
    
    static synchronized TempDirChromiumDirectory getInstance() throws IOException {
        if (sSingleton == null) {
            sSingleton = new TempDirChromiumDirectory();
        }
        
        return sSingleton;
    }
    
    private TempDirChromiumDirectory() throws IOException {
        super(getTempDir(), true);
    }
    
    private static File getTempDir() throws IOException {
        try {
            final File tempDirRoot = new File(System.getProperty("java.io.tmpdir"));
            final String tempDirName = "jxbrowser-" + JxBrowserVersionInfo.getVersion();

            final File tempDir = new File(tempDirRoot, tempDirName);
            
            if (tempDir.exists() || tempDir.mkdirs()) {
                return tempDir;
            } else {
                return getUniqueTempDir();
            }
        } catch (Throwable error) {
            // Any failure, including a missing java.io.tmpdir property, falls back to a unique
            // directory.
            return getUniqueTempDir();
        }
    }
    
    private static File getUniqueTempDir() throws IOException {
        final Path path = Files.createTempDirectory("jxbrowser-chromium");
        return path.toFile();
    }
    
    @Override
    protected ChromiumDirectory validate() throws IOException {
        // The preference is set before the base checks, so JxBrowser uses this folder whether the
        // result is this instance or an extraction directory on the same path. If the folder is
        // unwritable, the base returns this same singleton, which ends the validation loop in
        // create.
        BrowserPreferences.setChromiumDir(getDirectory().getAbsolutePath());
        return super.validate();
    }

    @Override
    public void afterBrowserCreation() {
        // Do nothing
    }
}
