/*
 * Tracks the text selected in a JxBrowser page. After each finished navigation it runs a script
 * that, on every mouseup in the document body, sets the document location to a "textselection:"
 * URL carrying the URI-encoded selection. The inherited custom-protocol handling passes that
 * request to handleMatchedRequest, which stores the command as the current selection. Only when
 * the value differs from the previous one does it schedule listener notification on the Swing
 * event thread.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;

import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Class that hooks up JxBrowser to listen to browser selections.
 */
public class JxBrowserSelectionListener extends CustomProtocolRequestHandler implements SelectionListener
{
    private static final String PROTOCOL = "textselection";

    private final List<HtmlDataListener<String>> fListeners = new LinkedList<HtmlDataListener<String>>();
    private final BrowserHolder fBrowserHolder;

    private String fSelectionScript;
    private String fCurrentSelection;

    public JxBrowserSelectionListener(BrowserHolder browserHolder)
    {
        super(PROTOCOL);
        fBrowserHolder = browserHolder;

        // Built once here, through invokeNow on the browser holder, and reused on every finished
        // navigation.
        fSelectionScript = createSelectionScript(browserHolder);
    }

    @Override
    protected void handleMatchedRequest(BrowserRequest browserRequest, CustomProtocolUrl url)
    {
        setCurrentSelection(url.getCommand());
    }

    @Override
    public void navigationStarted(NavigationEvent navigationEvent)
    {
        // Don't care.
    }

    @Override
    public void navigationFinished(NavigationFinishedEvent navigationFinishedEvent)
    {
        // Each finished navigation brings a new document, so the mouseup handler is installed
        // again.
        fBrowserHolder.invokeLater(new CommonBrowserRunnable()
        {
            @Override
            public void handleBrowser(Browser browser)
            {
                browser.executeScript(fSelectionScript);
            }
        });
    }

    private static String createSelectionScript(BrowserHolder browserHolder)
    {
        String selectionScript = browserHolder.invokeNow(new TextSelectionScriptBuilder());

        StringBuilder script = new StringBuilder();
        script.append("function() {\n");
        script.append("    var selection = ").append(selectionScript).append(";\n");
        // encodeURIComponent lets any selected text, including spaces or colons, travel inside the
        // URL.
        script.append("    document.location = '").append(PROTOCOL).append(":' + encodeURIComponent(selection);\n");
        script.append("}");

        return browserHolder.invokeNow(new JavaScriptEventFunctionBuilder("document.body", "mouseup", script.toString()));
    }

    @Override
    public synchronized String getCurrentSelection()
    {
        return fCurrentSelection;
    }

    @Override
    public void addSelectionListener(HtmlDataListener<String> l)
    {
        fListeners.add(l);
    }

    @Override
    public void removeSelectionListener(HtmlDataListener<String> l)
    {
        fListeners.remove(l);
    }

    private synchronized void setCurrentSelection(final String currentSelection)
    {
        boolean changed;
        // Null-safe change check: null to null is no change, null to "a" is a change, and "a" to
        // null is a change because equals(null) is false.
        if (fCurrentSelection == null)
            changed = currentSelection != null;
        else
            changed = !fCurrentSelection.equals(currentSelection);

        fCurrentSelection = currentSelection;
        if (changed) {
            // Listeners receive the captured value later on the Swing thread, not inside this
            // synchronized method.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(currentSelection);
                }
            });

        }
    }

    private void notifyListeners(String currentSelection)
    {
        // Listeners are called in the order they were added.
        for (HtmlDataListener<String> listener : fListeners) {
            listener.dataRetrieved(currentSelection);
        }
    }
}
