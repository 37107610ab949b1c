// Stand-in for JNIWrapper's com.jniwrapper.win32.ie.KeyFilter: written from the library's call sites; not the vendor's code.
package com.jniwrapper.win32.ie;

public interface KeyFilter {
    boolean isFilter(KeyEvent event);

    interface KeyEvent {
        int getKeyCode();
        boolean isControlPressed();
        boolean isAltPressed();
        boolean isShiftPressed();
    }
}
