// Stand-in for JavaXPCOM's org.mozilla.interfaces.nsIPrefBranch: written from the library's call sites; not the vendor's code.
package org.mozilla.interfaces;

public interface nsIPrefBranch {
    void setBoolPref(String name, int value);
}
