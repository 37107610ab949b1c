/*
 * Base for find-in-page handlers that leaves showing and hiding the find panel to subclasses.
 * Opening shows the panel and then moves focus into its text field; the panel's close button is
 * wired in the constructor to closeFindInPage, so an override of that method also governs the
 * button. The panel is held for the handler's lifetime and reached by subclasses through
 * getFindPanel.
 */
package com.mathworks.html;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A {@link FindInPageHandler} that shows and hides a {@link FindPanel}; the panel's close
 * button closes it.
 */
abstract class FindPanelHandler implements FindInPageHandler {

    private final FindPanel fFindPanel;

    FindPanelHandler(HtmlComponent htmlComponent, FindPanel findPanel) {
        fFindPanel = findPanel;
        // This listener is the panel's only close listener, since a later setCloseListener call on
        // the same panel replaces it and the button would then bypass this handler.
        findPanel.setCloseListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeFindInPage();
            }
        });
    }

    public abstract void showFindPanel();

    public abstract void hideFindPanel();

    @Override
    public void openFindInPage() {
        // The panel is shown first so that the field receiving focus already belongs to a
        // displayed bar.
        showFindPanel();
        fFindPanel.requestFocusInTextField();
    }

    @Override
    public void closeFindInPage() {
        hideFindPanel();
    }

    protected final FindPanel getFindPanel() {
        return fFindPanel;
    }
}
