// Stand-in for JavaXPCOM's org.mozilla.interfaces.nsIPrefService: written from the library's call sites; not the vendor's code.
package org.mozilla.interfaces;

public interface nsIPrefService {
    nsIPrefBranch getBranch(String root);
}
