/*
 * Passes each retrieved string to every registered String data listener, in the order they were
 * added.
 */
package com.mathworks.html;

public class AggregateTitleListener extends AggregateListener<HtmlDataListener<String>, String>
    implements HtmlDataListener<String> {

    protected void notifyListener(final HtmlDataListener<String> listener, final String event) {
        listener.dataRetrieved(event);
    }

    @Override
    public void dataRetrieved(final String event) {
        notifyListeners(event);
    }
}
