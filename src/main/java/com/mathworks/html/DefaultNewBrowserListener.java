package com.mathworks.html;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class DefaultNewBrowserListener implements NewBrowserListener {
    
    public static final String POPUP_FRAME_NAME = "HtmlPopupFrame";
    
    /**
     * Called when the browser requests a new window. 
     * {@inheritDoc}
     */
    @Override
    public boolean newBrowserRequested(final NewBrowserEvent event) {
        // Every new-window request is allowed.
        return true;
    }

    /**
     * Called after the new browser has been created; places it in a new frame.
     * {@inheritDoc}
     */
    @Override
    public HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel htmlComp) {
        // Create the frame for the popup
        final JFrame frame = new JFrame();
        frame.getContentPane().add(htmlComp.getComponent());
        
        // Dispose the component when the window closes
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Only the component is disposed; the frame is left to its default close
                // operation.
                htmlComp.dispose();               
            }
        });
        
        // The name lets the popup frame be found by name.
        frame.setName(POPUP_FRAME_NAME); 
        
        return new DefaultHtmlContainer(frame, htmlComp);
    }
    
   
}
