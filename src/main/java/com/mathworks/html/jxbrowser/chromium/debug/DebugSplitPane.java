/*
 * Builds a vertical split pane with a browser view on top and, below it, a second browser that
 * loads the first browser's remote debugging page. The construction work is queued on the Swing
 * event thread, so getComponent can return the pane before its children are added. Disposing the
 * inspected browser also disposes the debug browser.
 */
package com.mathworks.html.jxbrowser.chromium.debug;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

class DebugSplitPane {

    private final JSplitPane fSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    
    DebugSplitPane(final BrowserView iBrowserView) {
        SwingUtilities.invokeLater(new Runnable() { 
            public void run() {  
                // JSplitPane puts the first added component at the top and the second at the
                // bottom.
                fSplitPane.add(iBrowserView);
                Browser jxBrowser = new Browser();
                fSplitPane.add(new BrowserView(jxBrowser));
                
                iBrowserView.getBrowser().addDisposeListener(new DebugDisposeListener(jxBrowser));
                jxBrowser.loadURL(iBrowserView.getBrowser().getRemoteDebuggingURL());
                // The divider is set in a further invokeLater so it runs after the children are in
                // place. A value of 0.7 gives the top view 70% of the height.
                setDividerLocation();
            }        
        });
    }
    
    private void setDividerLocation() {
        SwingUtilities.invokeLater(new Runnable() { 
            public void run() {  
                fSplitPane.setDividerLocation(.7);
            }
        
        });
    }
    
    /**
     * Links the lifetime of the debug browser to the inspected browser.
     */
    private static class DebugDisposeListener implements DisposeListener<Browser> {
        private final Browser iDebugBrowser;
        
        private DebugDisposeListener(final Browser iDebugBrowser) {
            this.iDebugBrowser = iDebugBrowser;
        }

        public void onDisposed(final DisposeEvent<Browser> iDisposeEvent) {
            iDebugBrowser.dispose();
        }
    }
    
    JComponent getComponent() { 
        return fSplitPane;
    }
}
