package com.mathworks.html.jxbrowser.chromium.extract;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts as a waiting step for the currently available directory
 * to be extracted 
 */
class PendingChromiumDirectory extends ChromiumDirectory {

    // The time we wait until we consider a lock file expired.
    private static final long LOCK_FILE_TIMEOUT = 600000L;

    /**
     * Released by the watcher thread once the lock file is gone.
     */
    private final CountDownLatch fLockFileLatch = new CountDownLatch(1);
     
    PendingChromiumDirectory(final File iDirectory) {
        super(iDirectory);
    }
    
    @Override
    protected ChromiumDirectory validate() throws IOException {
        // Clears locks older than 10 minutes, or ones that cannot be read, before waiting, so a
        // crashed holder does not cost the full 60 seconds.
        checkForExpiredLock();
        
        Thread lockFileWatchThread = new Thread(new LockFileWatchRunnable());
        
        lockFileWatchThread.start();
        try {
            fLockFileLatch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
            // Fall through to the lock file check
        } finally {
            // Stops the watcher whether the wait ended by release, by timeout or by interruption.
            lockFileWatchThread.interrupt();
        }
        
        File lockFile = getLockFile();
        // A lock still present after 60 seconds leads to the temp directory. Otherwise the
        // directory is validated again, this time without waiting.
        if (lockFile.exists()) {
            return TempDirChromiumDirectory.getInstance();
        } else {
            return new ExistingChromiumDirectory(getDirectory(), false);
        }
    }
    
    private class LockFileWatchRunnable implements Runnable {
        public void run() {
            final File lockFile = getLockFile();
            
            try {
                while (lockFile.exists()) {
                    // Polls every 50 ms, since a file's removal is not signalled.
                    Thread.sleep(50);
                }
            } catch (InterruptedException interrupted) {
                // Interrupted once the wait is over; just wind down this Thread
            }
            
            // Also runs after an interrupt; the latch is released either way.
            fLockFileLatch.countDown();
        }
    }

    private void checkForExpiredLock() {
        if (isTimeStampExpired()) {
            getLockFile().delete();
        }        
    }

    private boolean isTimeStampExpired() {
        try {
            Date lockFileDate = getLockFileContents();

            if (lockFileDate == null){
                return false;
            }

            long timeDiff = System.currentTimeMillis() - lockFileDate.getTime();

            return timeDiff > LOCK_FILE_TIMEOUT;
        } catch (Exception e) {
            // The lock file could not be read or holds no valid date.  Just treat it as if
            // it has expired and delete it
            return true;
        }        
    }

    private Date getLockFileContents() throws IOException, ParseException {
        File lockFile = getLockFile();            

        byte[] bytes = Files.readAllBytes(lockFile.toPath());
        String contents = new String(bytes, "UTF-8");

        if (contents.isEmpty()) {
            // This may happen if the lock file is brand new and has not yet been filled.
            return new Date();
        }

        // A parse failure, for example from a half-written time stamp, throws and makes the lock
        // count as expired.
        return getLockFileDateFormat().parse(contents);
    }

    @Override
    public void afterBrowserCreation() {
        // Do nothing
    }
}
