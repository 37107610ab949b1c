/*
 * Shows page source as plain text in a new scrollable 800 by 600 window that is disposed when
 * closed.
 */
package com.mathworks.html;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class DefaultViewSourceHandler implements BasicHtmlActions.ViewSourceHandler {
    
    public DefaultViewSourceHandler() {}

    @Override
    public void doViewSource(String title, String html) {
        JEditorPane sourcePane = new JEditorPane("text/plain", html);
        // Puts the caret on the first character so the pane opens at the start of the source.
        sourcePane.setCaretPosition(0);
        final JScrollPane scrollPane = new JScrollPane(sourcePane);
        final JFrame frame = new JFrame();
        frame.setTitle(title);
        frame.getContentPane().add(scrollPane);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(800, 600);
        frame.setVisible(true);
    }

}
