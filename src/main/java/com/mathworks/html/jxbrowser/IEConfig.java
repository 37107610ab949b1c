/*
 * Stops Internet Explorer from acting on selected keys and hands them to the Swing side instead.
 * configureBrowser, which asserts it runs on the browser thread, installs a key filter on the IE
 * peer. For Alt, and for Ctrl with F, P, O or C, the filter swallows the native key and queues a
 * KeyEventProcessor on the Swing event thread. That processor rebuilds an AWT KEY_PRESSED event on
 * the Swing component and passes it to JxBrowserKeyAdapter. Every other key passes through to IE
 * unchanged.
 */
package com.mathworks.html.jxbrowser;

import com.jniwrapper.win32.ie.KeyFilter;
import com.mathworks.html.BrowserQueue;
import com.teamdev.jxbrowser.ie.IEBrowser;

import java.util.HashSet;
import java.util.Set;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Configuration specifially for the Internet Exploerer HtmlBrowser
 */
class IEConfig {

    /**
     * Key codes that are taken from IE only while Ctrl is held; they are filled once in the static
     * block and only read after that.
     */
    private static final Set<Integer> TO_SUPPRESS_WITH_CONTROL = new HashSet<Integer>();

    static  {
        TO_SUPPRESS_WITH_CONTROL.add(java.awt.event.KeyEvent.VK_F);
        TO_SUPPRESS_WITH_CONTROL.add(java.awt.event.KeyEvent.VK_P);
        TO_SUPPRESS_WITH_CONTROL.add(java.awt.event.KeyEvent.VK_O);
        TO_SUPPRESS_WITH_CONTROL.add(java.awt.event.KeyEvent.VK_C);
    }

    private final JxBrowserSwingComponent fComponent;

    IEConfig(JxBrowserSwingComponent component) {
        fComponent = component;
    }

    void configureBrowser(IEBrowser browser) {

        // The thread is checked only when assertions are enabled.
        assert BrowserQueue.isBrowserThread()
            : "We should only access the browser on the browser thread.";
        JxBrowserKeyAdapter keyListener = new JxBrowserKeyAdapter(fComponent);
        // One key adapter is made per configured browser and shared by every event its filter
        // forwards.
        browser.getPeer().setKeyFilter(new IEBrowserKeyFilter(keyListener));
    }

    private class IEBrowserKeyFilter implements KeyFilter {

        private final JxBrowserKeyAdapter iListener;

        private IEBrowserKeyFilter(final JxBrowserKeyAdapter listener) {
            iListener = listener;
        }

        public boolean isFilter(final KeyFilter.KeyEvent keyEvent) {
            KeySuppressOption option = getKeySuppressOption(keyEvent);
            // Returning true keeps the key from IE; only the SUPPRESS_IE_BEHAVIOR case also
            // forwards it to Swing.
            switch (option) {
                case SUPPRESS_FULLY:
                    return true;
                case SUPPRESS_IE_BEHAVIOR:
                    // Forwarding is queued on the Swing event thread rather than run inside the
                    // native filter callback.
                    SwingUtilities.invokeLater(new KeyEventProcessor(fComponent,
                                                                     iListener,
                                                                     keyEvent));
                    return true;
                case ALLOW:
                    return false;
                default:
                    return false;
            }
        }
    }

    private static KeySuppressOption getKeySuppressOption(final KeyFilter.KeyEvent keyEvent) {
        // Alt is suppressed whatever the other modifiers are, as are Ctrl+F, P, O and C; for
        // example Ctrl+S and Shift+F are allowed.
        if (keyEvent.getKeyCode() == java.awt.event.KeyEvent.VK_ALT) {
            return KeySuppressOption.SUPPRESS_IE_BEHAVIOR;
        } else if (keyEvent.isControlPressed() && isSuppressedWithControlDown(keyEvent.getKeyCode())) {
            return KeySuppressOption.SUPPRESS_IE_BEHAVIOR;
        }
        return KeySuppressOption.ALLOW;
    }

    private static boolean isSuppressedWithControlDown(final int keyCode) {
        return TO_SUPPRESS_WITH_CONTROL.contains(keyCode);
    }

    private enum KeySuppressOption { SUPPRESS_FULLY, SUPPRESS_IE_BEHAVIOR, ALLOW }

    private static class KeyEventProcessor implements Runnable {

        private final JxBrowserSwingComponent iComponent;
        private final JxBrowserKeyAdapter iListener;
        private final KeyFilter.KeyEvent iKeyEvent;

        private KeyEventProcessor(final JxBrowserSwingComponent component,
                                  final JxBrowserKeyAdapter listener,
                                  final KeyFilter.KeyEvent keyEvent) {
            iComponent = component;
            iListener = listener;
            iKeyEvent = keyEvent;
        }

        /**
         * {@inheritDoc}
         */
        public void run() {
            int modifiers =  getModifiers();
            // The key code and modifiers go through KeyStroke; with this factory method the key
            // char comes back undefined, so the rebuilt event carries no character.
            KeyStroke keyStroke = KeyStroke.getKeyStroke(iKeyEvent.getKeyCode(), modifiers);
            java.awt.event.KeyEvent jxBrowserKeyEvent =
                new java.awt.event.KeyEvent(iComponent,
                                       java.awt.event.KeyEvent.KEY_PRESSED,
                                       System.currentTimeMillis(),
                                       modifiers,
                                       keyStroke.getKeyCode(),
                                       keyStroke.getKeyChar());
            // Example: Ctrl+P becomes a KEY_PRESSED event with VK_P and CTRL_DOWN_MASK, stamped
            // with the current time and sourced at the Swing component.
            iListener.cloneAndProcessEvent(jxBrowserKeyEvent);
        }

        /**
         * Converts the pressed modifier keys to the Java AWT modifier masks.
         */
        private int getModifiers() {
            // Uses the extended DOWN_MASK flags; for example Ctrl+Shift gives CTRL_DOWN_MASK |
            // SHIFT_DOWN_MASK.
            int modifiers = 0;
            if (iKeyEvent.isAltPressed()) {
                modifiers |= java.awt.event.KeyEvent.ALT_DOWN_MASK;
            }
            if (iKeyEvent.isControlPressed()) {
                modifiers |= java.awt.event.KeyEvent.CTRL_DOWN_MASK;
            }
            if (iKeyEvent.isShiftPressed()) {
                modifiers |= java.awt.event.KeyEvent.SHIFT_DOWN_MASK;
            }
            return modifiers;
        }

    }
}
