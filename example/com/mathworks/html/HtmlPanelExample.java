/*
 * Starts a demo window. main reads an optional engine argument and an optional location, then on
 * the Swing event thread show builds the panel, attaches a BasicHtmlActions with find bar,
 * view-source and save-file handlers, and puts the basic actions on a fixed toolbar above the
 * panel. The location becomes the home location before the toolbar is filled and is only loaded
 * once the frame is visible; with no location, a short inline HTML page is shown instead. Closing
 * the window disposes the panel and ends the JVM.
 */
package com.mathworks.html;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Example: a window holding an {@link HtmlPanel} with its standard actions on a toolbar and
 * the find bar. Arguments: [jxbrowser|chromium] [location or file].
 * It sits in the library's package because the find bar handler is package-private.
 */
public final class HtmlPanelExample {

    private HtmlPanelExample() {
    }

    public static void main(final String[] args) {
        // "chromium" is matched ignoring case; "jxbrowser" is recognized only so that it is
        // skipped as the engine argument, and it leads to the default constructor like no engine
        // argument at all.
        final boolean chromium = args.length > 0 && args[0].equalsIgnoreCase("chromium");
        final boolean engineGiven = chromium || (args.length > 0 && args[0].equalsIgnoreCase("jxbrowser"));
        // The location is the argument after the engine word if one was given, else the first:
        // ["jxbrowser", "a.html"] and ["a.html"] both give "a.html", while ["jxbrowser"] alone
        // gives null.
        final String location = args.length > (engineGiven ? 1 : 0) ? args[engineGiven ? 1 : 0] : null;
        // Panel and frame are created on the event dispatch thread, not on the main thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                show(chromium ? new HtmlPanel(HtmlPanel.BrowserType.CHROMIUM) : new HtmlPanel(), location);
            }
        });
    }

    private static void show(final HtmlPanel panel, final String location) {
        final JFrame frame = new JFrame("HtmlPanel (" + panel.getBrowserType() + ")");
        final BasicHtmlActions actions = new BasicHtmlActions(panel, new DefaultHtmlActionLabels());
        // The find bar handler wraps a SimpleFindPanel built over the same panel it searches.
        actions.setFindInPageHandler(new MessageBarFindInPageHandler(panel, new SimpleFindPanel(panel)));
        actions.setViewSourceHandler(new DefaultViewSourceHandler());
        actions.setSaveFileSelector(new BasicHtmlActions.SaveFileSelector() {
            @Override
            public File selectFile() {
                final JFileChooser chooser = new JFileChooser();
                // A cancelled or closed dialog returns null, and the dialog is centred on the
                // frame, which exists before this selector is first called.
                return chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
            }
        });
        panel.setActions(actions);
        if (location != null) {
            // The home location is set before the toolbar loop below, so a Home action that
            // depends on it can be among the actions placed on the toolbar.
            panel.setHomeUrl(location);
        }

        final JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // The toolbar takes the actions present at this moment; actions that BasicHtmlActions adds
        // or removes later do not change the buttons.
        for (final Map.Entry<StandardHtmlActionId, ? extends Action> entry : actions.getBasicActions().entrySet()) {
            toolBar.add(entry.getValue());
        }

        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // DISPOSE_ON_CLOSE is what makes windowClosed fire; the panel is released before the JVM
        // exits.
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(final java.awt.event.WindowEvent e) {
                panel.dispose();
                System.exit(0);
            }
        });
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(panel.getComponent(), BorderLayout.CENTER);
        frame.setSize(900, 700);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        // Content is only loaded after setVisible, once the panel's component is in a shown frame.
        if (location != null) {
            panel.setCurrentLocation(location);
        } else {
            panel.setHtmlText("<html><head><title>HtmlPanel example</title></head><body>"
                    + "<h1>HtmlPanel example</h1><p>Start with a location or file as argument.</p></body></html>");
        }
    }
}
