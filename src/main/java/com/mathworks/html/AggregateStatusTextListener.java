/*
 * Acts as one StatusTextListener that passes each status change to every registered listener, in
 * the order they were added.
 */
package com.mathworks.html;

public class AggregateStatusTextListener extends AggregateListener<StatusTextListener, StatusTextChangedEvent>
    implements StatusTextListener {

    protected void notifyListener(final StatusTextListener listener, final StatusTextChangedEvent event) {
        listener.statusChanged(event);
    }

    @Override
    public void statusChanged(final StatusTextChangedEvent event) {
        notifyListeners(event);
    }
}
