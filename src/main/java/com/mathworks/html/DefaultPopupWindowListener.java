package com.mathworks.html;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * PopupWindowListener implementation that creates independent windows to
 * contain popups.
 */
public class DefaultPopupWindowListener implements PopupWindowListener {

    /** Name assigned to popup windows. */
    public static final String POPUP_FRAME_NAME = "HtmlPopupFrame";
    

    /**
     * Create a new frame to contain content.
     *
     * @see PopupWindowListener
     */
	public Container createPopupComponent(final HtmlPanel htmlPanel) {

        // Create a new frame
        JFrame frame = new JFrame();
        
        // Set up the frame with the html content
        frame.getContentPane().add(htmlPanel.getComponent());
        // Closing the window disposes the panel, so the panel must not be reused after the user
        // closes this popup.
        frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    htmlPanel.dispose();
                }
            });

        // Name and return the frame
        frame.setName(POPUP_FRAME_NAME);
        // The frame is returned unsized and hidden; the caller must pack or size it and make it
        // visible.
        return frame;
    }
}
