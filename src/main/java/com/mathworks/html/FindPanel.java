/*
 * Provides a find panel's AWT component, focus on its text field, and its close listener.
 */
package com.mathworks.html;

import java.awt.Component;
import java.awt.event.ActionListener;

public interface FindPanel
{
    Component getComponent();

    void requestFocusInTextField();

    void setCloseListener(ActionListener listener);
}
