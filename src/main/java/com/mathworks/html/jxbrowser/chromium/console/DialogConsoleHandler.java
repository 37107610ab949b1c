/*
 * Shows console lines in a Swing dialog whose text area holds the log, with a format field and a
 * level combo that write back to JavaScriptConsole. Callers on any thread append to a locked
 * buffer. The copy into the text area, and all widget work, is posted to the event thread. The
 * dialog is built asynchronously, so lines logged before it exists wait in the buffer until
 * createDialog flushes them.
 */
package com.mathworks.html.jxbrowser.chromium.console;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class DialogConsoleHandler implements JavaScriptConsoleHandler {
    /**
     * Holds lines not yet copied into the text area. It is replaced, not cleared, after each
     * flush, and is guarded by this object's lock.
     */
    private StringBuilder fMessages = new StringBuilder();
    private JDialog fDialog;
    private JTextArea fTextArea;
    private JTextField fFormatField;
    private JComboBox<JavaScriptConsole.Level> fLevelCombo;

    /**
     * Returns before the dialog exists. Until createDialog runs on the event thread, fTextArea
     * stays null and logged lines only pile up in fMessages.
     */
    DialogConsoleHandler() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogConsoleHandler.this.createDialog();
            }
        });
    }

    private synchronized void createDialog() {
        this.fDialog = new JDialog();
        this.fDialog.setTitle("JavaScript Console");
        this.fTextArea = new JTextArea();
        this.fDialog.getContentPane().setLayout(new BorderLayout());
        this.fDialog.getContentPane().add(this.fTextArea, BorderLayout.CENTER);
        this.fLevelCombo = createLevelCombo();
        this.fFormatField = createFormatField();
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
        southPanel.add(new JLabel("Format:"));
        southPanel.add(this.fFormatField);
        southPanel.add(Box.createHorizontalStrut(5));
        southPanel.add(new JLabel("Level:"));
        southPanel.add(this.fLevelCombo);
        this.fDialog.getContentPane().add(southPanel, BorderLayout.SOUTH);
        this.fDialog.pack();
        this.fDialog.setSize(600, 400);
        this.fDialog.setVisible(true);
        // The first call fills the widgets from the current console settings. The flush then shows
        // any lines buffered while the dialog was being built.
        updateSettingsFields();
        attemptFlush();
    }

    private static JComboBox<JavaScriptConsole.Level> createLevelCombo() {
        // The model lists Level.values() in declaration order, so combo index equals Level
        // ordinal. updateSettingsFields relies on this.
        final JComboBox<JavaScriptConsole.Level> comboBox = new JComboBox(new LevelModel());

        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Setting the index from updateSettingsFields also fires this listener. That only
                // calls setLevel with the current level, and setInstanceLevel ignores an unchanged
                // level, so no notification loop starts.
                JavaScriptConsole.setLevel(comboBox.getItemAt(comboBox.getSelectedIndex()));
            }
        });
        comboBox.setMaximumSize(comboBox.getPreferredSize());
        return comboBox;
    }

    private static JTextField createFormatField() {
        final JTextField textField = new JTextField();

        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs only when Enter is pressed, not on setText. An empty field switches the
                // console to the raw event toString output.
                JavaScriptConsole.setFormat(textField.getText());
            }
        });
        return textField;
    }

    /**
     * Locks the buffer so lines from several threads stay whole and in order. The text area is
     * updated later, on the event thread.
     */
    public synchronized void log(String message) {
        this.fMessages.append(message).append('\n');
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogConsoleHandler.this.attemptFlush();
            }
        });
    }

    private synchronized void attemptFlush() {
        // Does nothing before the dialog is built and keeps the buffer, so no line is lost.
        if (this.fTextArea != null) {
            this.fTextArea.append(this.fMessages.toString());
            this.fMessages = new StringBuilder();
        }
    }

    public synchronized void settingsChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogConsoleHandler.this.updateSettingsFields();
            }
        });
    }

    /**
     * Posts the work again even when already on the event thread, so the widgets are updated after
     * any pending event-thread tasks, including dialog creation.
     */
    private synchronized void updateSettingsFields() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogConsoleHandler.this.fFormatField.setText(JavaScriptConsole.getFormat());
                DialogConsoleHandler.this.fLevelCombo.setSelectedIndex(JavaScriptConsole.getLevel().ordinal());
            }
        });
    }

    public synchronized void dispose() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogConsoleHandler.this.fDialog.dispose();
            }
        });
    }

    private static class LevelModel extends DefaultComboBoxModel<JavaScriptConsole.Level> {
        private LevelModel() {
            super(JavaScriptConsole.Level.values());
        }
    }
}
