// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.swing.BrowserView: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;
import java.awt.*;
import javax.swing.*;

public class BrowserView extends JPanel {
    private final Browser browser;

    public BrowserView(Browser browser) {
        super(new BorderLayout());
        this.browser = browser;
        add(new JScrollPane(browser.attach(this)));
    }

    public Browser getBrowser() { return browser; }
    public Component getComponent() { return this; }
}
