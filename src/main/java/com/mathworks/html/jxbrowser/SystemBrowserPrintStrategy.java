/*
 * Offers to print by opening the current page in the system browser after asking the user. The
 * listener always gets an answer: from the launcher when a page is opened, and directly otherwise.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.SystemBrowserLauncher;
import com.mathworks.html.Url;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class SystemBrowserPrintStrategy implements PrintStrategy
{
    public void print(JxBrowserPanel panel, HtmlDataListener<Boolean> dataListener)
    {
        // If the user declines, the listener gets true. If the user accepts but there is no
        // current URL, it gets false. Otherwise the launcher reports the result.
        if (checkWithUser(panel.getComponent()))
        {
            Url currentUrl = panel.getNavigator().getCurrentLocation();
            if (currentUrl != null) SystemBrowserLauncher.openSystemBrowser(currentUrl, dataListener);
            else dataListener.dataRetrieved(false);
        }
        else
        {
            dataListener.dataRetrieved(true);
        }
    }

    private static boolean checkWithUser(Component component)
    {
        // The message comes from the resource bundle, while the dialog title below is a fixed
        // string.
        ResourceBundle res = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
        String message = res.getString("print.system_browser");
        String title = "Printing failed";
        return JOptionPane.showConfirmDialog(component, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public void dispose() {}
}
