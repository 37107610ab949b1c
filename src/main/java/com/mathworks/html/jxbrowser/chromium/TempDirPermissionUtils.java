package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * On Linux, adds the owner's write permission to everything under the JxBrowser Chromium
 * directory in the temp directory, so that the owner can update the files under it; none is
 * added for group or others.  The work is done in a separate daemon thread.
 */
class TempDirPermissionUtils implements Runnable, FileVisitor<Path> {
    /**
     * Only the owner write bit is ever added; existing bits are kept and none are removed.
     */
    private static final EnumSet<PosixFilePermission> WRITE_PERMISSIONS =
        EnumSet.of(PosixFilePermission.OWNER_WRITE);
    private TempDirPermissionUtils() {}

    static void updatePermissions() {
        // Other platforms are left untouched.
        if (Environment.isLinux()) {
            final Thread thread = new Thread(new TempDirPermissionUtils());
            // Daemon, so an unfinished walk never keeps the JVM from exiting.
            thread.setDaemon(true);
            // Walk the directory tree in the background so the caller is not blocked
            thread.start();
        }
    }
    
    public void run() {
        final File jxTempDir = getJxTempDir();
        if (jxTempDir != null) {
            try {
                // If the directory does not exist, visitFileFailed is called for the start path
                // and the walk ends.
                Files.walkFileTree(jxTempDir.toPath(), this);
            } catch (Throwable ignored) {
                // Never let any exception escape from this thread
            }
        }
    }
    
    private static File getJxTempDir() {
        final String tempDirPath = System.getProperty("java.io.tmpdir");
        if (tempDirPath != null) {
            final String version = JxBrowserVersionInfo.getChromiumVersion();
            // The name depends on the Chromium version, so only the current version's directory is
            // updated, e.g. jxbrowser-chromium-<version> under java.io.tmpdir.
            final String jxTempDirName = String.format("jxbrowser-chromium-%s", version);
            return new File(tempDirPath, jxTempDirName);
        }
        return null;
    }

    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        setPermissions(file);
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
        // The first entry that cannot be read stops the whole walk; entries not yet visited keep
        // their permissions.
        return FileVisitResult.TERMINATE;
    }

    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        // A directory is updated after its contents, so its own bits change last.
        setPermissions(dir);
        return FileVisitResult.CONTINUE;
    }

    /**
     * Add additional permissions to a file or directory.  Existing permissions are preserved.
     * @param path The path to update
     * @throws IOException If the permissions could not be changed
     */
    private static void setPermissions(Path path) throws IOException {
        // On a file system without POSIX permissions this throws, which ends the walk; run
        // swallows the exception.
        final Set<PosixFilePermission> currentPermissions = Files.getPosixFilePermissions(path);
        if (!currentPermissions.containsAll(WRITE_PERMISSIONS)) {
            final Set<PosixFilePermission> newPermissions = EnumSet.copyOf(WRITE_PERMISSIONS);
            // Example: r--r----- becomes rw-r-----.
            newPermissions.addAll(currentPermissions);
            Files.setPosixFilePermissions(path, newPermissions);
        }
    }
}
