package com.mathworks.html;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.swing.Action;

/**
 * Defines basic API for Html browser control
 */
public interface HtmlComponent extends HtmlCallbackProvider {

    /**
     * Default name for a component of this type.
     */
    String DEFAULTNAME = "HtmlComponent";

    // Get the javax.swing panel for display.
    Component getComponent();

    String getTitle();

    void setCurrentLocation(Url url);

    void addTitleChangedListener(HtmlDataListener<String> listener);

    void removeTitleChangedListener(HtmlDataListener<String> listener);

    /**
     * Asynchronous form of getSelectedText(); the result arrives through the callback.
     */
    @Deprecated
    void getSelectedText(HtmlDataListener<String> callback);

    // Back and Forward operations
    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    void reload();

    String getHomeUrl();

    // Printing operations
    boolean isPrintingSupported();

    void print(HtmlDataListener<Boolean> callback);

    void saveAs(File destination) throws IOException;

    /**
     * Releases the browser; after this call the component should no longer be used.
     */
    void dispose();

    // Find in page operations
    void findInPage(String searchString, Collection<FindOption> options, HtmlDataListener<Boolean> callback);
    
    // Get notified of page changes
    void addPageChangedListener(PageChangedListener listener);

    void removePageChangedListener(PageChangedListener listener);

    // Get notified of status text changes
    void addStatusTextListener(StatusTextListener listener);

    void removeStatusTextListener(StatusTextListener listener);
    
    /**
     * Prevents the contents of the control from being changed.
     */
    void disableNavigation();
  
    /**
     * Returns this component's action set.
     */
    HtmlActions getActions();

    HtmlActionGroups getBrowserSuppliedActions();

    Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions();

    void addLoadFailureHandlers(LoadFailureHandlerMap handlers);

    HtmlComponentIdentifier getId();

}
