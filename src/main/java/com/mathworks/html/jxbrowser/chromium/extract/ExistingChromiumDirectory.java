/*
 * Handles a directory that exists, or was just created, and may already hold extracted Chromium
 * files. validate returns the temp directory if this one is unwritable. If it is locked, validate
 * waits via PendingChromiumDirectory or falls back to temp, depending on fWaitForExtraction. It
 * reuses this directory when the version file exactly matches the running Chromium build.
 * Otherwise it empties the folder and returns a ChromiumExtractionDirectory, falling back to temp
 * if emptying fails.
 */
package com.mathworks.html.jxbrowser.chromium.extract;

import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Specifies an already existing disk location.
 */
class ExistingChromiumDirectory extends ChromiumDirectory{

    /**
     * PendingChromiumDirectory passes false after its wait, so a second lock leads to the temp
     * directory instead of another wait.
     */
    private final boolean fWaitForExtraction;

    protected ExistingChromiumDirectory(final File iDirectory,
                                        final boolean iWaitForExtraction) {
        super(iDirectory);
        fWaitForExtraction = iWaitForExtraction;
    }
    
    @Override
    protected ChromiumDirectory validate() throws IOException {
        final File directory = getDirectory();
        
        if (!directory.canWrite()) {
            return TempDirChromiumDirectory.getInstance();            
        }
        
        final File chromiumVersionFile = getChromiumVersionFile();
                
        if (isLocked()){            
            if (fWaitForExtraction) {
                return new PendingChromiumDirectory(directory);
            } else {
                return TempDirChromiumDirectory.getInstance();
            }
        }
        
        // The file must equal ChromiumBuild.version exactly, so any extra characters, such as a
        // trailing newline, count as a mismatch and trigger re-extraction.
        if (chromiumVersionFile.exists() && isCurrentChromiumVersion(chromiumVersionFile)) {
            return this;
        } else if (isDirEmpty(directory.toPath()) || deleteDirectoryContents(directory)) {
            return new ChromiumExtractionDirectory(directory);
        }
        return TempDirChromiumDirectory.getInstance();
    } 
    
    private static boolean isCurrentChromiumVersion(final File iChromiumVersionFile) throws IOException {
        String myVersion = ChromiumBuild.version();
        byte[] bytes = Files.readAllBytes(iChromiumVersionFile.toPath());
        // The file is decoded as UTF-8, matching how ChromiumExtractionDirectory writes it.
        String fileVersion = new String(bytes, "UTF-8");
        
        return myVersion.equals(fileVersion);
    }
    
    private static boolean isDirEmpty(final Path iDirectory) throws IOException {
        try (DirectoryStream dirStream = Files.newDirectoryStream(iDirectory)) {
            return !dirStream.iterator().hasNext();
        }
    }

    private static boolean deleteDirectoryContents(final File iDirectory) {
        final File[] contents = iDirectory.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and that is treated as
        // nothing to delete.
        if (contents == null) {
            return true;
        }

        for (final File file: contents) {
            if (file.isDirectory()){
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory. Deletion stops at the first file that cannot be removed.
                deleteDirectoryContents(file);
            }
            
            if (!file.delete()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void afterBrowserCreation() {
        // Do nothing
    }
}
