// Stand-in for JxBrowser's com.teamdev.jxbrowser.gecko15.xpcom.XPCOM: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.gecko15.xpcom;

import com.teamdev.jxbrowser.gecko15.xpcom.interfaces.nsIPrefBranch;
import com.teamdev.jxbrowser.gecko15.xpcom.interfaces.nsIPrefService;
import org.mozilla.xpcom.Prefs;

public final class XPCOM {
    private XPCOM() {}

    public static void invokeAndWait(Runnable r) { com.teamdev.jxbrowser.gecko.xpcom.XPCOM.invokeAndWait(r); }

    /**
     * Only preferences resolve here; other contracts give null, unlike XPCOM.
     */
    public static Object getService(String contractId, Class<?> type) {
        return type == nsIPrefService.class && Prefs.CONTRACT.equals(contractId) ? new Prefs15() : null;
    }

    private static class Prefs15 implements nsIPrefService {
        public nsIPrefBranch getBranch(String root) { return (name, value) -> Prefs.set(root + name, value); }
    }
}
