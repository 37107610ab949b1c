/*
 * Changes a preference in the mozilla engine by fetching the preferences service by contract ID
 * and writing to the security.fileuri branch on the XPCOM thread.
 */
package com.mathworks.html.jxbrowser;

import com.teamdev.jxbrowser.gecko.xpcom.XPCOM;

import org.mozilla.interfaces.nsIPrefService;
import org.mozilla.xpcom.Mozilla;

class MozillaConfig {
    public static void initOnce() {
        // invokeLater queues the change without waiting, so the caller may continue before the
        // preference is set.
        XPCOM.invokeLater(new Runnable() {
            public void run() {
                // Turn off the strict origin policy for file URIs.
                final nsIPrefService prefService =
                        (nsIPrefService) Mozilla.getInstance().getServiceManager().getServiceByContractID("@mozilla.org/preferences-service;1",
                                                                                                          "{decb9cc7-c08f-4ea5-be91-a8fc637ce2d2}");
                // 0 is passed for the boolean preference, turning it off.
                prefService.getBranch("security.fileuri.").setBoolPref("strict_origin_policy", 0);
            }
        });
    }
}
