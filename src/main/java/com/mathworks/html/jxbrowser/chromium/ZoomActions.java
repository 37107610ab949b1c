/*
 * Builds one action group named ZoomActions, holding a zoom-in and a zoom-out action that call the
 * browser directly. Labels come from the RES_HtmlPanel resource bundle, which is loaded before the
 * constructor body runs, so a missing bundle or key makes construction fail with a
 * MissingResourceException.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlActionGroup;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ZoomActions {

    private final Browser fBrowser;
    private final HtmlActionGroup fActionGroup;
    private final ResourceBundle fResBundle = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");

    ZoomActions(Browser browser) {
        fBrowser = browser;
        fActionGroup = createZoomActionGroup();
    }

    HtmlActionGroup getZoomActionGroup() {
        return fActionGroup;
    }

    private HtmlActionGroup createZoomActionGroup() {
        Map<String, Action> actions = createZoomActions();
        return new HtmlActionGroup("ZoomActions", actions);
    }

    private Map<String, Action> createZoomActions() {
        Map<String, Action> actions = new HashMap<String, Action>();
        ZoomInAction zoomIn = new ZoomInAction(getLabel("ZoomIn"));
        ZoomOutAction zoomOut = new ZoomOutAction(getLabel("ZoomOut"));

        // The same ids serve as map keys and, through getLabel, as the keys for looking up labels.
        actions.put("ZoomIn", zoomIn);
        actions.put("ZoomOut", zoomOut);
        return actions;
    }

    private String getLabel(String id) {
        // Example: ZoomIn looks up action.label.zoomin; lowercasing with the English locale keeps
        // the key the same under any default locale, for example one with Turkish dotless i rules.
        return fResBundle.getString("action.label." + id.toLowerCase(Locale.ENGLISH));
    }

    private class ZoomInAction extends AbstractAction {
        private ZoomInAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            fBrowser.zoomIn();
        }
    }

    private class ZoomOutAction extends AbstractAction {
        private ZoomOutAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            fBrowser.zoomOut();
        }
    }

}
