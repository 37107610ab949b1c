/*
 * Represents a directory this process claims for extracting Chromium by creating a lock file in
 * it. validate claims the directory by creating the lock file atomically and writing a timestamp
 * into it. If another process already holds the lock, validate hands over to
 * PendingChromiumDirectory to wait; otherwise it falls back to the temp directory.
 * afterBrowserCreation writes the version file that marks extraction complete, then removes the
 * lock so waiting processes can continue.
 */
package com.mathworks.html.jxbrowser.chromium.extract;

import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * A directory meant for extraction. Falls back
 * to a temporary directory if the lock file cannot
 * be created.
 */
class ChromiumExtractionDirectory extends ChromiumDirectory {
    
    ChromiumExtractionDirectory(final File iDirectory) {
        super(iDirectory);
    }

    @Override
    protected ChromiumDirectory validate() throws IOException {
        
        // Without write access, neither the lock file nor the extracted files can be created.
        if (!getDirectory().canWrite()) {
            return TempDirChromiumDirectory.getInstance();
        }
        
        final File lockFile = getLockFile();
        // createNewFile is atomic and returns false if another process created the file after the
        // exists check. That case reaches the else-if below and waits if the file is still
        // present.
        if (!lockFile.exists() && lockFile.createNewFile()) {
            try {                
                writeLockFile(lockFile);
                return this;
            } catch (IOException error) {
                // The partly written lock is removed so other processes do not wait on it.
                lockFile.delete();
                return TempDirChromiumDirectory.getInstance();
            }
        }else if (lockFile.exists()) {
            return new PendingChromiumDirectory(getDirectory());
        }
        
        return TempDirChromiumDirectory.getInstance();
    }
    
    private static void writeLockFile(final File iLockFile) throws IOException {
        final DateFormat formatter = getLockFileDateFormat();

        // Just put in enough data to test against and remove
        final String currentTime = formatter.format(new Date());
        
        try (
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(iLockFile), "UTF-8"));) {
            writer.write(currentTime);
            writer.close();
            // deleteOnExit clears the lock if the JVM exits before afterBrowserCreation runs.
            iLockFile.deleteOnExit();
        }
    }

    @Override
    public void afterBrowserCreation() {
        // The version file is written before the lock is deleted. A waiter that sees the lock
        // disappear will therefore find the version file and reuse this directory.
        createChromiumVersionFile();
        getLockFile().delete();
    }

    private void createChromiumVersionFile() {
        File chromiumVersion = getChromiumVersionFile();        
        // An existing version file is kept unchanged.
        if (chromiumVersion.exists()) {
            return;
        }
        
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(chromiumVersion), "UTF-8"))) {
            writer.write(ChromiumBuild.version());
        } catch(IOException error) {
            // Leave the chromium version file missing
        }
    }
}
