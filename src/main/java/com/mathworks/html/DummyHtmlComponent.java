/*
 * Stands in for a browser by putting the raw text of each visited location into a text component.
 * File URLs are read from disk, web URLs give a fixed message, and custom-protocol URLs give their
 * own text. setCurrentLocation stores the URL, which reload rereads and getCurrentLocation
 * returns, then notifies page-changed listeners later on the Swing event thread. History,
 * printing, find, scripting and status or title listeners do nothing or give a fixed result.
 */
package com.mathworks.html;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Dummy implementation of HtmlComponent.  
 * Shows the source of the current page in a text component.
 *
 */
public class DummyHtmlComponent implements HtmlComponent {

    /**
     * Identifies this component as always supported and always willing to become the default.
     */
    public static final HtmlComponentIdentifier ID = new HtmlComponentIdentifier() {
        @Override
        public String getUniqueId() {
            return "DummyHtmlComponent";
        }
        @Override
        public boolean isSupported() {
            return true;
        }
        @Override
        public boolean beforeSetAsDefault() {
            return true;
        }
    };
    private final JTextComponent fTextComponent;
    private final Component fComponent;
    private HtmlActions fActions;
    /**
     * A copy-on-write list lets listeners be added or removed while the event-thread loop in
     * setCurrentLocation is iterating over it.
     */
    private final List<PageChangedListener> fPageChangedListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first setCurrentLocation call; reload and getCurrentLocation both depend on
     * it.
     */
    private Url fLastUrl;


    public DummyHtmlComponent(Component listeningComponent, JTextComponent textComponent) {
        fComponent = listeningComponent;
        fTextComponent = textComponent;
        // Names the text component after the public textName constant so it can be found by that
        // name.
        fTextComponent.setName(textName);
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    @Override
    public String getTitle() {
        final String htmlText = getHtmlText();
        if (htmlText == null || htmlText.length() == 0) {
            return "";
        }
        else {
            // Takes the first title element with non-empty text and no nested tag,
            // case-sensitively: "<title>Home</title>" gives "Home", while "<TITLE>Home</TITLE>" or
            // "<title></title>" gives an empty string.
            final Pattern titlePattern = Pattern.compile("<title>([^<]+?)</title>");
            final Matcher matcher = titlePattern.matcher(htmlText);
            return matcher.find() ? matcher.group(1) : "";
        }
    }

    @Override
    public void getSelectedText(HtmlDataListener<String> retriever) {
        retriever.dataRetrieved(fTextComponent.getSelectedText());
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() {
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public void goForward() {
    }

    @Override
    public void reload() {
        // Rereads the last location into the text component without firing a page-changed event.
        fTextComponent.setText(readFile(fLastUrl));
    }

    @Override
    public String getHomeUrl() {
        return null;
    }

    @Override
    public boolean isPrintingSupported() {
        return false;
    }

    @Override
    public void print(HtmlDataListener<Boolean> doneHandler) {
        // Reports true without printing anything.
        doneHandler.dataRetrieved(true);
    }

    @Override
    public void saveAs(File fileToSave) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void findInPage(String findText, Collection<FindOption> optionSet, HtmlDataListener<Boolean> doneHandler) {
        // Always reports that the text was not found.
        doneHandler.dataRetrieved(false);
    }

    @Override
    public void addPageChangedListener(PageChangedListener listener) {
        fPageChangedListeners.add(listener);
    }

    @Override
    public void removePageChangedListener(PageChangedListener listener) {
        fPageChangedListeners.remove(listener);
    }

    @Override
    public void addStatusTextListener(StatusTextListener listener) {
    }

    @Override
    public void removeStatusTextListener(StatusTextListener listener) {
    }

    @Override
    public void addTitleChangedListener(HtmlDataListener<String> listener) {
    }

    @Override
    public void removeTitleChangedListener(HtmlDataListener<String> listener) {
    }

    @Override
    public void disableNavigation() {
    }

    public void setActions(HtmlActions actions) {
        fActions = actions;
    }

    @Override
    public HtmlActions getActions() {
        return fActions;
    }

    @Override
    public HtmlActionGroups getBrowserSuppliedActions() {
        // The DummyHtmlComponent has no browser-supplied actions.
        return null;
    }

    @Override
    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() {
        // An empty map rather than null, unlike getBrowserSuppliedActions.
        return Collections.emptyMap();
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void setCurrentLocation(String uri) {
        // A string that cannot be parsed is ignored.
        Url url = Url.parseSilently(uri);
        if (url != null) {
            setCurrentLocation(url);
        }
    }

    @Override
    public void setCurrentLocation(Url url) {
        // The event is built before fLastUrl is overwritten, so it carries the previous location
        // as its old URL.
        final PageChangedEvent evt = new PageChangedEvent(url.toString(), url, fLastUrl);
        fLastUrl = url;
        this.setHtmlText(readFile(url));

        //So we behave similarly to the real implementations, event fires on another thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs on the event dispatch thread after this method has returned and the text is
                // already set.
                for (PageChangedListener listener : fPageChangedListeners) {
                    listener.pageChanged(evt);
                }
            }
        });
    }

    @Override
    public String getCurrentLocation() {
        if (fLastUrl == null) {
            return null;
        } else {
            return fLastUrl.toString();
        }
    }

    @Override
    public void setHtmlText(String html) {
        fTextComponent.setText(html);
    }

    @Override
    public String getHtmlText() {
        return fTextComponent.getText();
    }

    @Override
    public void executeScript(String scriptSource) {
    }

    @Override
    public void executeScript(String scriptSource, HtmlDataListener<String> resultHandler) {
        // Hands back an empty string as the script result, since no script is run.
        resultHandler.dataRetrieved("");
    }

    @Override
    public void addLoadFailureHandlers(LoadFailureHandlerMap handlers) {
    }

    /**
     * Public so callers can find the text component by this name.
     */
    public static final String textName = "DummyHtmlComponent.TextComponent";

    /**
     * Reads the file
     * @param location the location
     * @return the contents
     */
    private String readFile(final Url location) {
        // Chooses how to read by URL type, with one transform method each for web, file and
        // custom-protocol URLs.
        return new UrlTransformer<String>() {
                @Override
                protected String transformWebUrl(WebUrl url) {
                    return "No web access implemented in " + DummyHtmlComponent.class.getSimpleName() + ". Attempted to access: '" + location.toString() + "'.";
                }

                @Override
                protected String transformFileUrl(FileUrl url) {
                    return HtmlSourceReader.getSource(url.toString());
                }

                @Override
                protected String transformCustomProtocolUrl(CustomProtocolUrl url) {
                    return url.toString();
                }
            }.transformUrl(location);
    }

    @Override
    public HtmlComponentIdentifier getId() {
        return ID;
    }
}
