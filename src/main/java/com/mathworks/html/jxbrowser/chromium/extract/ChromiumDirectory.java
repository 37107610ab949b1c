package com.mathworks.html.jxbrowser.chromium.extract;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Serves as the disk location for JxBrowser's Chromium files.
 * 
 * This directory can either be one that is extracted by JxBrowser or
 * one that was already existing or ready to use. After
 * browsers are created {@link #afterBrowserCreation()} should be 
 * called.
 */
public abstract class ChromiumDirectory {
    
    private static final String CHROMIUM_LOCK_FILENAME = "chromium-lock.txt";
    private static final String CHROMIUM_VERSION_FILENAME = "chromium-version.txt";
                
    /**
     * Creates a ChromiumDirectory that can be used for JxBrowser's Chromium
     * files. This directory may be one that is extracted to by JxBrowser 
     * (based on the current JxBrowser settings), an already existing directory 
     * (valid or invalid) or a temporary one. This should be called before any 
     * Browsers are created. 
     * 
     * <p>
     * 
     * <b>Note that if the directory is found to be locked a background 
     * thread will be started that polls for the lock to be released, waiting
     * up to 60 seconds before falling back to a temporary directory.</b>
     * 
     * @return A ChromiumDirectory corresponding to the current JxBrowser settings. Will not
     * return null.
     * @throws IOException If a directory could not be read or created
     */
    public static ChromiumDirectory create() throws IOException {
        // An empty or unset JxBrowser directory setting, or one that cannot be created, starts the
        // chain at the temp directory.
        ChromiumDirectory directory = getInitialDirectory(BrowserPreferences.getChromiumDir());
        
        ChromiumDirectory validatedDirectory = directory.validate();
        // Runs validate again until a directory returns itself, so Existing can become Extraction,
        // Pending, Existing and Temp in turn. Ending relies on each chain reaching a state that
        // returns this. The equality check is identity, because equals is not overridden.
        while (!directory.equals(validatedDirectory)) {
            directory = validatedDirectory;
            validatedDirectory = directory.validate();
        }
        
        return directory;
    }
    
    private static ChromiumDirectory getInitialDirectory(final String iDirectoryName) throws IOException {
        if (iDirectoryName == null || iDirectoryName.isEmpty()) {
            return TempDirChromiumDirectory.getInstance();
        } else {
            try {
                File dir = new File(iDirectoryName);
                
                // A directory that already exists or was just created may be waited on if it is
                // locked.
                if (dir.exists() || dir.mkdirs()) {
                    return new ExistingChromiumDirectory(dir, true);
                } else {
                    return TempDirChromiumDirectory.getInstance();
                }
            } catch (Throwable error) {
                return TempDirChromiumDirectory.getInstance();
            }
        }
    }
    
    private final File fDirectory;
    
    protected ChromiumDirectory(final File iDirectory) {
        fDirectory = iDirectory;
    }
    
    public final File getDirectory() {
        return fDirectory;
    }
    
    /**
     * Returns this when the directory is ready to use, or a different directory to validate next.
     */
    protected abstract ChromiumDirectory validate() throws IOException;
    public abstract void afterBrowserCreation();
    
    protected File getLockFile() {
        return new File(getDirectory(), CHROMIUM_LOCK_FILENAME);
    }
    
    protected File getChromiumVersionFile() {
        return new File(getDirectory(), CHROMIUM_VERSION_FILENAME);
    }
    
    protected final boolean isLocked() {
        // The lock is shown only by whether the file exists; its contents matter only for deciding
        // when it has expired.
        return getLockFile().exists();
    }
    
    protected static SimpleDateFormat getLockFileDateFormat() {
        // A new instance on each call, because SimpleDateFormat is not thread safe. The format
        // must match what PendingChromiumDirectory parses.
        return new SimpleDateFormat("yyyy MM dd HH:mm:ss:SSS");
    }
    
    @Override
    public String toString() {
        return getClass().getName() + " : " + getDirectory().getAbsolutePath();
    }
}
