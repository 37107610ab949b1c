// Stand-in for JxBrowser's com.teamdev.jxbrowser.gecko.xpcom.XPCOM: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.gecko.xpcom;

import java.util.concurrent.*;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class XPCOM {
    private static final ExecutorService THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "XPCOM");
        t.setDaemon(true);
        return t;
    });

    private XPCOM() {}

    public static void invokeLater(Runnable r) { THREAD.execute(() -> runSafely(r)); }

    /** Runs r on the XPCOM thread and waits; a failure inside r is logged and kept there. */
    public static void invokeAndWait(Runnable r) {
        try {
            THREAD.submit(() -> runSafely(r)).get();
        } catch (InterruptedException | ExecutionException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void runSafely(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            Logger.getLogger("com.teamdev.jxbrowser").log(Level.WARNING, "XPCOM task failed", t);
        }
    }
}
