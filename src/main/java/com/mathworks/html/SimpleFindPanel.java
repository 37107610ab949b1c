/*
 * Builds a horizontal Swing find bar (close button, label, text field, Next and Previous buttons,
 * match-case check box) and sends each search to an HtmlComponent. Enter in the text field and the
 * Next button call findNext, Previous calls findPrevious; both set or clear SEARCH_BACKWARDS in
 * the shared fFindOptions set, which the check box also edits, and then doFind hands the text and
 * that set to findInPage. The asynchronous result paints the field red with white text on a miss
 * and white on a hit, and any edit to the text resets the colours. Escape anywhere inside the
 * panel clicks the close button, so whatever listener setCloseListener installed runs.
 */
package com.mathworks.html;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.EnumSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SimpleFindPanel implements FindPanel {
    /**
     * Background shown while the last search found nothing; doFind pairs it with white text.
     */
    private static final Color FIND_FAILED_BG_COLOR = new Color(204, 102, 102);

    private final HtmlComponent fHtmlComponent;
    private final JComponent fPanel;
    private final JTextField fTextField;
    private final JButton fCloseButton;
    private ActionListener fCurrentCloseListener;
    /**
     * Options sent with every search; the check box listener and findNext/findPrevious all edit
     * this one set, and the same set object is passed to findInPage.
     */
    private final Set<FindOption> fFindOptions;

    public SimpleFindPanel(final HtmlComponent _htmlComponent) {
        this(_htmlComponent, ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel"));
    }

    public SimpleFindPanel(final HtmlComponent _htmlComponent, final ResourceBundle _res) {
        fCurrentCloseListener = null;
        // Starts empty, so no option is set until the check box or a Previous click adds one.
        fFindOptions = EnumSet.noneOf(FindOption.class);
        fHtmlComponent = _htmlComponent;
        fTextField = buildTextField();

        final JPanel panel = new JPanel();
        // The children are laid out left to right in the order they are added.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(2));
        // Kept in a field because setCloseListener and the Escape action both work through this
        // button.
        fCloseButton = buildCloseButton();
        panel.add(fCloseButton);
        panel.add(Box.createHorizontalStrut(2));
        panel.add(buildFindLabel(_res));
        panel.add(fTextField);
        panel.add(Box.createHorizontalStrut(2));
        // Nested panel keeps the two navigation buttons side by side under its default layout; it
        // is transparent so the outer panel's background shows through.
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.add(buildNavButton(_res.getString("find.label.next"), new NextActionListener()));
        buttonPanel.add(buildNavButton(_res.getString("find.label.previous"), new PreviousActionListener()));
        panel.add(buttonPanel);
        panel.add(Box.createHorizontalStrut(7));
        final String matchCase = _res.getString("find.label.match_case");
        panel.add(buildFindOptionCheckBox(FindOption.MATCH_CASE, matchCase));
        panel.add(Box.createHorizontalStrut(5));
        this.fPanel = panel;
        // Must run after fPanel is assigned, because it installs the Escape binding on fPanel's
        // input and action maps.
        this.addKeyListeners();
    }

    @Override
    public Component getComponent() {
        return fPanel;
    }

    @Override
    public void requestFocusInTextField() {
        fTextField.requestFocusInWindow();
    }

    @Override
    public void setCloseListener(final ActionListener _listener) {
        // Replaces rather than adds: the listener set earlier is removed first, so at most one
        // listener given through this method is attached at a time.
        if (fCurrentCloseListener != null) {
            fCloseButton.removeActionListener(fCurrentCloseListener);
        }
        fCurrentCloseListener = _listener;
        fCloseButton.addActionListener(fCurrentCloseListener);
    }

    private void addKeyListeners() {
        // Escape works while focus is in the text field or any other child, not only on the panel
        // itself.
        final InputMap inputMap = fPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Modifier 0 means no modifiers are held.
        final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // The same string must key both the input-map entry and the action-map entry, since it is
        // what links the keystroke to the action.
        final String escapeActionKey = "findpanel.escape.close";
        inputMap.put(escapeKeyStroke, escapeActionKey);
        fPanel.getActionMap().put(escapeActionKey, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent _event) {
                // doClick fires the button's action listeners, so Escape runs the same close
                // listener as a mouse click, and does nothing beyond the click if none is set.
                fCloseButton.doClick();
            }
        });
    }

    private static JButton buildCloseButton() {
        // The icon is loaded relative to this class's package, from its resources folder.
        final JButton button = new JButton(new ImageIcon(SimpleFindPanel.class.getResource("resources/closebox.gif")));
        button.setOpaque(false);
        button.setBorder(new EmptyBorder(3, 3, 3, 3));
        button.setBorderPainted(false);
        button.setRolloverEnabled(true);
        button.setMargin(new Insets(2, 2, 2, 2));
        return button;
    }

    private static Component buildFindLabel(final ResourceBundle _res) {
        final JLabel label = new JLabel(_res.getString("find.label.find"));
        label.setBorder(new EmptyBorder(0, 3, 0, 3));
        return label;
    }

    private JTextField buildTextField() {
        final JTextField textField = new JTextField();
        // Enter in the field fires this action listener, which searches forward.
        textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent _actionEvent) {
                findNext();
            }
        });
        // Any edit clears a red miss colouring at once, before the next search runs.
        textField.getDocument().addDocumentListener(new ResetTextFieldListener());
        textField.setMargin(new Insets(3, 2, 3, 2));
        final Dimension size = textField.getPreferredSize();
        // Minimum and preferred width are 100 while the maximum width is unlimited, so BoxLayout
        // can stretch the field horizontally; all three heights equal the natural height, so the
        // field never grows taller.
        textField.setMinimumSize(new Dimension(100, size.height));
        textField.setPreferredSize(new Dimension(100, size.height));
        textField.setMaximumSize(new Dimension(Integer.MAX_VALUE, size.height));
        return textField;
    }

    private static JButton buildNavButton(final String _text, final ActionListener _listener) {
        final JButton button = new JButton(_text);
        button.addActionListener(_listener);
        button.setOpaque(false);
        return button;
    }

    /**
     * The listener edits fFindOptions directly, so the next search picks up the change with no
     * further step.
     */
    private JCheckBox buildFindOptionCheckBox(final FindOption _option, final String _label) {
        final JCheckBox checkBox = new JCheckBox(_label);
        checkBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent _itemEvent) {
                final int state = _itemEvent.getStateChange();
                // Selecting or deselecting adds or removes the option in the shared set.
                if (state == ItemEvent.SELECTED) {
                    fFindOptions.add(_option);
                } else if (state == ItemEvent.DESELECTED) {
                    fFindOptions.remove(_option);
                }
            }
        });
        checkBox.setOpaque(false);
        return checkBox;
    }

    private void findNext() {
        // Clears SEARCH_BACKWARDS before searching, since an earlier Previous click leaves it in
        // the shared set.
        fFindOptions.remove(FindOption.SEARCH_BACKWARDS);
        doFind();
    }

    private void findPrevious() {
        // Stays set until the next findNext; the match-case option is not touched.
        fFindOptions.add(FindOption.SEARCH_BACKWARDS);
        doFind();
    }

    private void doFind() {
        // The callback may run on another thread, so each colour change is posted to the Swing
        // event thread with invokeLater.
        fHtmlComponent.findInPage(fTextField.getText(), fFindOptions, new HtmlDataListener<Boolean>() {
            @Override
            public void dataRetrieved(final Boolean _found) {
                // A hit restores normal colours; a miss keeps the red background and white text
                // until the text is edited or a later search hits.
                if (_found) {
                    resetTextFieldColors();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fTextField.setBackground(SimpleFindPanel.FIND_FAILED_BG_COLOR);
                            fTextField.setForeground(Color.WHITE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called both for search hits and for every text edit; it always posts its work through
     * invokeLater, so callers on any thread reach the event thread the same way.
     */
    private void resetTextFieldColors() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fTextField.setBackground(Color.WHITE);
                fTextField.setForeground(Color.BLACK);
            }
        });
    }

    /**
     * Every kind of document change, attribute changes included, clears the miss colouring.
     */
    private class ResetTextFieldListener implements DocumentListener {
        @Override
        public void insertUpdate(final DocumentEvent _documentEvent) {
            resetTextFieldColors();
        }

        @Override
        public void removeUpdate(final DocumentEvent _documentEvent) {
            resetTextFieldColors();
        }

        @Override
        public void changedUpdate(final DocumentEvent _documentEvent) {
            resetTextFieldColors();
        }
    }

    private class NextActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent _actionEvent) {
            findNext();
        }
    }

    private class PreviousActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent _actionEvent) {
            findPrevious();
        }
    }
}
