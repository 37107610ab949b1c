/*
 * Acts as one PageChangedListener that passes each event to every registered listener, in the
 * order they were added.
 */
package com.mathworks.html;

public class AggregatePageChangedListener extends AggregateListener<PageChangedListener, PageChangedEvent>
    implements PageChangedListener {

    protected void notifyListener(final PageChangedListener listener, final PageChangedEvent event) {
        listener.pageChanged(event);
    }

    @Override
    public void pageChanged(final PageChangedEvent event) {
        notifyListeners(event);
    }
}
