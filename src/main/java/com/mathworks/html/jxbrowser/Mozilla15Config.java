/*
 * Turns off the strict origin policy for file URIs in the mozilla15 engine by writing the
 * security.fileuri preference on the XPCOM thread.
 */
package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.gecko15.xpcom.XPCOM;
import com.teamdev.jxbrowser.gecko15.xpcom.interfaces.nsIPrefService;

class Mozilla15Config {
    public static void initOnce() {
        // invokeAndWait makes the caller block until the preference has been written.
        XPCOM.invokeAndWait(new Runnable() {
            public void run() {
                final nsIPrefService prefService = (nsIPrefService) XPCOM.getService("@mozilla.org/preferences-service;1", nsIPrefService.class);
                prefService.getBranch("security.fileuri.").setBoolPref("strict_origin_policy", 0);
            }
        });
    }
}
