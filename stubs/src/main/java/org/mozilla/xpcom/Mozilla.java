// Stand-in for JavaXPCOM's org.mozilla.xpcom.Mozilla: written from the library's call sites; not the vendor's code.
package org.mozilla.xpcom;

import org.mozilla.interfaces.nsIPrefService;

public final class Mozilla {
    private static final Mozilla INSTANCE = new Mozilla();
    private final ServiceManager serviceManager = new ServiceManager();

    private Mozilla() {}

    public static Mozilla getInstance() { return INSTANCE; }

    public ServiceManager getServiceManager() { return serviceManager; }

    public static final class ServiceManager {
        private ServiceManager() {}

        /** Only the preferences service is known; its branches record every preference set. */
        public Object getServiceByContractID(String contractId, String iid) {
            if (!Prefs.CONTRACT.equals(contractId) || !Prefs.IID.equalsIgnoreCase(iid)) return null;
            return (nsIPrefService) root -> (name, value) -> Prefs.set(root + name, value);
        }
    }
}
