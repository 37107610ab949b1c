/*
 * Keeps listeners in insertion order and sends each event to all of them through the subclass's
 * notifyListener.
 */
package com.mathworks.html;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

abstract class AggregateListener<T, U> {

    private final List<T> fListeners = new LinkedList<T>();

    public void addListener(T listener) {
        fListeners.add(listener);
    }

    public void removeListener(T listener) {
        fListeners.remove(listener);
    }

    public Collection<T> getListeners() {
        return Collections.unmodifiableCollection(fListeners);
    }

    protected abstract void notifyListener(T listener, U event);

    /**
     * A listener added twice is notified twice, and removeListener drops only its first
     * occurrence.
     */
    protected final void notifyListeners(U event) {
        for (T t : fListeners) {
            notifyListener(t, event);
        }
    }
}
