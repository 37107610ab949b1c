package com.mathworks.html.jxbrowser.chromium.debug;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

class DebugWindow {

    /**
     * Instances are never created; the class is used only through open.
     */
    private DebugWindow() {
    }
    
    /**
     * Opens a separate frame whose new browser shows another browser's remote debugging URL. The
     * debug browser is created on the calling thread. The frame, the listeners and the page load
     * happen later on the Swing event thread. Closing the frame disposes the debug browser.
     * Disposing the inspected browser disposes both the debug browser and the frame. The title
     * starts as a fixed string and then follows the debug page's title.
     */
    static void open (final Browser iJxBrowser) {
        final Browser debugBrowser = new Browser();
        
        SwingUtilities.invokeLater(new Runnable() { 
            @Override
            public void run() {       
                final JFrame frame = new JFrame();
                final BrowserView browserView = new BrowserView(debugBrowser);
                frame.getContentPane().add(browserView);

                // Closing the window disposes it and the debug browser it shows.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(final WindowEvent event) {
                        debugBrowser.dispose();
                    }
                });
                frame.setSize(1200, 900);
                frame.setVisible(true);
                frame.setTitle("Chromium Debug Window");
                
                debugBrowser.addTitleListener(new TitleListener() {
                    public void onTitleChange(final TitleEvent event) {
                        frame.setTitle(event.getTitle());
                    }
                });
                
                // Without this listener, the frame and debug browser would stay open after the
                // inspected browser is disposed.
                iJxBrowser.addDisposeListener(new DisposeListener<Browser>() {
                    public void onDisposed(final DisposeEvent<Browser> iDisposeEvent) {
                        debugBrowser.dispose();
                        frame.dispose();
                    }
                 });

                // The page is loaded last, after the title listener is registered, so the first
                // title change updates the frame.
                debugBrowser.loadURL(iJxBrowser.getRemoteDebuggingURL());
            }        
        });
    }
}
