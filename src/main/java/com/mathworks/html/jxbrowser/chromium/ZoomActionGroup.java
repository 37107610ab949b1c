/*
 * An HtmlActionGroup named "ZoomActions" holding two Swing actions, "ZoomIn" and "ZoomOut", with
 * labels from the HtmlPanel resource bundle. Each action calls zoomIn or zoomOut on the Browser
 * given to the constructor. getZoomInAction and getZoomOutAction fetch the actions back from the
 * group by the same keys.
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

class ZoomActionGroup extends HtmlActionGroup {
    /**
     * Static because createZoomActions runs inside the super(...) argument, before any instance
     * field could be set.
     */
    private static final ResourceBundle LABEL_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
    
    ZoomActionGroup(final Browser browser) {
        // The actions must exist before the superclass constructor runs, so they are built by a
        // static method and passed in.
        super("ZoomActions", createZoomActions(browser));
    }

    private static Map<String, Action> createZoomActions(Browser browser) {
        final Map<String, Action> actions = new HashMap<String, Action>();
        final String zoomInLabel = getLabel("ZoomIn");
        final ZoomInAction zoomInAction = new ZoomInAction(zoomInLabel, browser);
        final String zoomOutLabel = getLabel("ZoomOut");
        final ZoomOutAction zoomOutAction = new ZoomOutAction(zoomOutLabel, browser);
        
        actions.put("ZoomIn", zoomInAction);
        actions.put("ZoomOut", zoomOutAction);
        
        return actions;
    }

    private static String getLabel(String id) {
        // Lowercasing with Locale.ENGLISH keeps the key independent of the default locale; for
        // example, "ZoomIn" reads "action.label.zoomin".
        return LABEL_BUNDLE.getString("action.label." + id.toLowerCase(Locale.ENGLISH));
    }

    private static class ZoomInAction extends AbstractAction {
        
        /**
         * Each action keeps its own reference to the browser it zooms.
         */
        private final Browser iBrowser;

        private ZoomInAction(String label, Browser jxBrowser) {
            super(label);
            iBrowser = jxBrowser;
        }
        
        public void actionPerformed(ActionEvent actionEvent) {
            iBrowser.zoomIn();
        }
        
    }

    private static class ZoomOutAction extends AbstractAction {
        
        private final Browser iBrowser;

        private ZoomOutAction(String label, Browser jxBrowser) {
            super(label);
            iBrowser = jxBrowser;
        }
        
        public void actionPerformed(ActionEvent actionEvent) {
            iBrowser.zoomOut();
        }
        
    }

    Action getZoomInAction() {
        // The key must match the one used in createZoomActions, or the lookup will not find the
        // action.
        return getCustomAction("ZoomIn");
    }

    Action getZoomOutAction() {
        return getCustomAction("ZoomOut");
    }

}
