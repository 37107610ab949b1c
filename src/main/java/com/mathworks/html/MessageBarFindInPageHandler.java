package com.mathworks.html;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A FindPanelHandler that displays a FindPanel over the HtmlPanel between the top of the HtmlPanel and the
 * browser page.
 */
class MessageBarFindInPageHandler extends FindPanelHandler {
    private final HtmlPanel fHtmlPanel;

    MessageBarFindInPageHandler(HtmlPanel htmlPanel, FindPanel findPanel) {
        super(htmlPanel, findPanel);
        this.fHtmlPanel = htmlPanel;
    }

    @Override
    public void showFindPanel() {
        // The glue pushes the find panel to the right edge of the bar.
        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.LINE_AXIS));
        box.add(Box.createHorizontalGlue());
        Component fpc = getFindPanel().getComponent();
        // The maximum is capped at the preferred size so the box layout cannot stretch the panel.
        fpc.setMaximumSize(fpc.getPreferredSize());
        box.add(fpc);

        // Replaces any message bar already shown.
        fHtmlPanel.addMessageBar(box);
    }

    @Override
    public void hideFindPanel() {
        fHtmlPanel.removeMessageBar();
    }
}
