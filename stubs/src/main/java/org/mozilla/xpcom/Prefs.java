// Stand-in helper for JavaXPCOM (org.mozilla.xpcom): written from the library's call sites; not the vendor's code.
package org.mozilla.xpcom;

import java.util.logging.Logger;

/** The preferences both XPCOM generations write: each set is logged to "org.mozilla.xpcom" (FINE). */
public final class Prefs {
    public static final String CONTRACT = "@mozilla.org/preferences-service;1";
    static final String IID = "{decb9cc7-c08f-4ea5-be91-a8fc637ce2d2}";

    private Prefs() {}

    public static void set(String name, int value) {
        Logger.getLogger("org.mozilla.xpcom").fine("setBoolPref " + name + "=" + value);
    }
}
