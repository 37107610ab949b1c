/*
 * Applies settings that the Safari engine needs, on the browser thread. It clamps the browser's
 * default font size into a fixed range. It also hooks every child of the browser component with a
 * key adapter that rewrites the key code of certain key events to match the typed character. The
 * rewrite happens before the event is copied for the browser panel.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserQueue;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.safari.SafariBrowser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;

class SafariConfig
{
    /**
     * Both bounds are inclusive: sizes from 10 to 72 are left alone.
     */
    final static int MIN_DEFAULT_FONT_SIZE = 10;
    final static int MAX_DEFAULT_FONT_SIZE = 72;

    private final JxBrowserSwingComponent fComponent;

    SafariConfig(JxBrowserSwingComponent component)
    {
        fComponent = component;
    }

    void configureBrowser(final SafariBrowser browser)
    {
        // The assert only fires when assertions are enabled; otherwise nothing checks the thread.
        assert BrowserQueue.isBrowserThread() : "We should only access the browser on the browser thread.";

        checkFont(browser);
        attachKeyListener();
    }

    private static void checkFont(Browser browser)
    {
        Font defaultFont = browser.getConfigurable().getDefaultFont();
        int fontSize = defaultFont.getSize();
        boolean setFont = false;
        // For example, a default size of 8 becomes 10 and one of 80 becomes 72. A size of 12
        // leaves setFont false, so the font is not replaced.
        if (fontSize < MIN_DEFAULT_FONT_SIZE)
        {
            fontSize = MIN_DEFAULT_FONT_SIZE;
            setFont = true;
        }
        else if (fontSize > MAX_DEFAULT_FONT_SIZE)
        {
            fontSize = MAX_DEFAULT_FONT_SIZE;
            setFont = true;
        }
        if (setFont)
        {
            // Keeps the family name and style and changes only the size.
            Font newFont = new Font(defaultFont.getName(), defaultFont.getStyle(), fontSize);
            browser.getConfigurable().setDefaultFont(newFont);
        }
    }

    //Attaches key listeners that replace the key codes of Safari key events with the ones expected for their characters
    private void attachKeyListener()
    {
        // Listeners go on the direct children only, not on the component itself or deeper
        // descendants. A component that is not a Container gets no listener at all.
        Component browserComponent = fComponent.getBrowser().getComponent();
        if (browserComponent instanceof Container)
        {
            Component[] children = ((Container)browserComponent).getComponents();
            for (Component child : children) child.addKeyListener(new SafariKeyAdapter());
        }
    }

    private class SafariKeyAdapter extends JxBrowserKeyAdapter
    {
        private SafariKeyAdapter() { super(fComponent); }

        protected JxBrowserKeyEvent cloneBrowserKeyEvent(KeyEvent event)
        {
            // The code is corrected first so that the copy made by the superclass carries the
            // corrected key code.
            correctKeyCode(event);
            return super.cloneBrowserKeyEvent(event);
        }
    }

    private static void correctKeyCode(KeyEvent event)
    {
        Integer expected = getExpectedKeyCode(event.getKeyChar());
        // The Integer is unboxed for the comparison. The event is changed only when a mapping
        // exists and differs; for example, '!' arriving with some other code is set to
        // VK_EXCLAMATION_MARK.
        if (expected != null && expected != event.getKeyCode()) event.setKeyCode(expected);
    }

    /**
     * Any character not listed, including letters and digits, yields null, which leaves the
     * event's key code unchanged.
     */
    private static Integer getExpectedKeyCode(char keyChar)
    {
        switch(keyChar)
        {
            case '\t': return KeyEvent.VK_TAB;
            case '\n': return KeyEvent.VK_ENTER;
            case ' ' : return KeyEvent.VK_SPACE;
            case '!' : return KeyEvent.VK_EXCLAMATION_MARK;
            case '"' : return KeyEvent.VK_QUOTEDBL;
            case '#' : return KeyEvent.VK_NUMBER_SIGN;
            case '$' : return KeyEvent.VK_DOLLAR;
            case '&' : return KeyEvent.VK_AMPERSAND;
            case '\'' : return KeyEvent.VK_QUOTE;
            case '(' : return KeyEvent.VK_LEFT_PARENTHESIS;
            case ')' : return KeyEvent.VK_RIGHT_PARENTHESIS;
            case '*' : return KeyEvent.VK_ASTERISK;
            case '+' : return KeyEvent.VK_ADD;
            case '.' : return KeyEvent.VK_PERIOD;
            case ',' : return KeyEvent.VK_COMMA;
            case '-' : return KeyEvent.VK_MINUS;
            case '/' : return KeyEvent.VK_SLASH;
            case '_' : return KeyEvent.VK_UNDERSCORE;
            case ';' : return KeyEvent.VK_SEMICOLON;
            case ':' : return KeyEvent.VK_COLON;
            case '<' : return KeyEvent.VK_LESS;
            case '=' : return KeyEvent.VK_EQUALS;
            case '>' : return KeyEvent.VK_GREATER;
            case '@' : return KeyEvent.VK_AT;
            case '[' : return KeyEvent.VK_OPEN_BRACKET;
            case '\\' : return KeyEvent.VK_BACK_SLASH;
            case ']' : return KeyEvent.VK_CLOSE_BRACKET;
            case '^' : return KeyEvent.VK_CIRCUMFLEX;
        }
        return null;
    }
}
