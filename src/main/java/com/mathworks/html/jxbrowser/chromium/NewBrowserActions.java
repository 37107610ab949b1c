/*
 * Builds one action group holding two Swing actions, "NewTab" and "NewWindow", with labels read
 * from the HtmlPanel resource bundle. The group is built once in the constructor and returned as
 * is by getNewBrowserActionGroup. When either action fires, it looks up the panel's new-browser
 * listener and passes it a user-requested NewBrowserEvent of the matching type through
 * JxBrowserChromiumPanel.requestNewBrowser. If no listener is registered at that moment, firing an
 * action does nothing.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class NewBrowserActions
{
    private final ResourceBundle fResBundle =
            ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
    private final JxBrowserChromiumPanel fJxBrowserChromiumPanel;
    private final HtmlActionGroup fActionGroup;

    NewBrowserActions( final JxBrowserChromiumPanel panel )
    {
        fJxBrowserChromiumPanel = panel;
        // The group is built here because field initializers run before the constructor body, so
        // fResBundle is already loaded when the labels are read.
        fActionGroup = createNewBrowserActionGroup();
    }

    HtmlActionGroup getNewBrowserActionGroup()
    {
        return fActionGroup;
    }

    private HtmlActionGroup createNewBrowserActionGroup()
    {
        final Map<String, Action> actions = createNewBrowserActions();
        return new HtmlActionGroup("NewBrowserActions", actions);
    }

    private Map<String, Action> createNewBrowserActions()
    {
        final Map<String, Action> result = new HashMap<String, Action>();

        final NewTabAction newTab = new NewTabAction(getLabel("NewTab"));
        final NewWindowAction newWindow = new NewWindowAction(getLabel("NewWindow"));

        // These keys name the actions within the group, and they are also the keys passed to
        // getLabel for the labels.
        result.put("NewTab", newTab);
        result.put("NewWindow", newWindow);

        return result;
    }

    private String getLabel(final String key)
    {
        // The key is lowercased with Locale.ENGLISH so that the lookup does not depend on the
        // default locale; for example, "NewTab" reads "action.label.newtab".
        // ResourceBundle.getString throws MissingResourceException if the key is absent.
        return fResBundle.getString("action.label." + key.toLowerCase(Locale.ENGLISH));
    }

    private class NewTabAction extends AbstractAction
    {
        private NewTabAction(final String label)
        {
            super(label);
        }

        public void actionPerformed(final ActionEvent e)
        {
            doNewBrowserAction(NewBrowserEvent.NewBrowserType.NEW_TAB);
        }
    }

    private class NewWindowAction extends AbstractAction
    {
        private NewWindowAction(final String label)
        {
            super(label);
        }

        public void actionPerformed(final ActionEvent e)
        {
            doNewBrowserAction(NewBrowserEvent.NewBrowserType.NEW_WINDOW);
        }
    }

    private void doNewBrowserAction(final NewBrowserEvent.NewBrowserType type)
    {
        // The listener is fetched each time an action fires, so a listener registered after
        // construction is still used.
        final NewBrowserListener listener = fJxBrowserChromiumPanel.getBrowserListeners().getNewBrowserListener();
        if (listener != null) {
            // The event has a null target URL, and its last argument is true, whereas
            // NewBrowserLoadHandler passes false for page-initiated requests.
            JxBrowserChromiumPanel.requestNewBrowser(
                    new NewBrowserEvent(null, type, NewBrowserEvent.RequestType.USER_REQUEST, true),
                    listener);
        }
    }

}
