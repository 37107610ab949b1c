package com.mathworks.html;

/**
 * Information about the current context menu event.
 */
public class ContextMenuTargetData {
    private final Url fLinkClickUrl;
    private final String fSelectedText;

    /**
     * Create a new ContextMenuTargetData based off the specified URL and selected text.
     * @param linkClickUrl The URL clicked on, or null if none.
     * @param selectedText The selected text, or null if none.
     */
    public ContextMenuTargetData(Url linkClickUrl, String selectedText) {
        fLinkClickUrl = linkClickUrl;
        fSelectedText = selectedText;
    }

    /**
     * Returns whether or not the item (or a parent of that item) was an anchor.
     * @return whether or not the item (or a parent of that item) was an anchor.
     */
    public boolean isLinkClick() {
        return fLinkClickUrl != null;
    }

    /**
     * If there was a link that was clicked on (or contained the item clicked on), this will retrieve it.
     * If not, this will return <tt>null</tt>.
     * @return the clicked link or null.
     */
    public Url getLinkClickUrl() {
        return fLinkClickUrl;
    }

    /**
     * Returns true if some (non-empty, non-null) text is selected and false otherwise.
     * @return true iff there is text currently selected.
     */
    public boolean isTextSelected() {
        // Selected text that is empty counts as no selection, even though getSelectedText returns
        // it.
        return fSelectedText != null && !fSelectedText.isEmpty();
    }

    /**
     * Returns the text the user has selected when they requested the context menu, or null if not supported/no text selected.
     * @return the selected text, or null.
     */
    public String getSelectedText() {
        return fSelectedText;
    }
}
