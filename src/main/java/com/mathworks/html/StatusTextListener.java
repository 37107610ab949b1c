/*
 * Callback that receives a StatusTextChangedEvent carrying the new status text.
 */
package com.mathworks.html;

public interface StatusTextListener {
    void statusChanged(StatusTextChangedEvent _event);
}
