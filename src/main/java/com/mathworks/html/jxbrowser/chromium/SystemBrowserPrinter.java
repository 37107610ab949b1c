/*
 * Asks the user, in a yes/no dialog over the browser view, whether to print by opening the URL in
 * the system browser. On yes, the URL and listener go to SystemBrowserLauncher; otherwise the
 * listener is told true at once.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.SystemBrowserLauncher;
import com.mathworks.html.Url;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

class SystemBrowserPrinter {
    public static void print(Component browserView, Url url, HtmlDataListener<Boolean> finishedListener) {
        if (checkWithUser(browserView)) {
            SystemBrowserLauncher.openSystemBrowser(url, finishedListener);
        } else {
            // The listener is notified on this path too, so the caller gets an answer whichever
            // way the user chooses.
            finishedListener.dataRetrieved(true);
        }
    }

    private static boolean checkWithUser(Component browserView) {
        final ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
        final int returnCode = JOptionPane.showConfirmDialog(browserView, bundle.getString("print.system_browser.chromium"),
                bundle.getString("print.system_browser.chromium.title"), JOptionPane.YES_NO_OPTION);

        // Closing the dialog returns CLOSED_OPTION, which is treated the same as No.
        return returnCode == JOptionPane.YES_OPTION;
    }
}
