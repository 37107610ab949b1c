/*
 * Lists the browser-engine operations that HtmlPanel delegates to: its Swing component,
 * navigation, scripts, selection, printing, saving, find and browser-supplied actions. HtmlPanel
 * obtains an instance from HtmlPanelSupportFactory.buildSupport, installs its context menu handler
 * right away, and calls dispose from its own dispose.
 */
package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

public interface HtmlPanelSupport {
    JComponent getComponent();
    HtmlPanel.BrowserType getBrowserType();
    boolean isInitialized();
    BrowserNavigator getNavigator();
    String getTitle();
    void executeScript(String script, HtmlDataListener<String> callback);
    void getSelectedText(HtmlDataListener<String> callback);
    String getHtmlText();
    boolean isPrintingSupported();
    void print(HtmlDataListener<Boolean> callback);
    void saveAs(File destination) throws IOException;
    void dispose();
    void setContextMenuHandler(HtmlPanelContextMenuHandler contextMenuHandler);
    HtmlFindInPage getFindInPage();
    void setNewBrowserListener(NewBrowserListener listener);
    HtmlActionGroups getBrowserSuppliedActions();
    Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions();
    HtmlComponentIdentifier getId();
}
