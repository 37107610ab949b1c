// Stand-in helper shared by both JxBrowser stand-ins: written from the library's call sites; not the vendor's code.
// Navigation history: entries with an index; push truncates forward entries.
package standin;

import java.util.*;

public class History<E> {
    private final List<E> list = new ArrayList<>();
    private int index = -1;

    public synchronized void push(E e) { list.subList(index + 1, list.size()).clear(); list.add(e); index = list.size() - 1; }
    public synchronized void replace(E e) { if (index < 0) push(e); else list.set(index, e); }
    public synchronized E current() { return index < 0 ? null : list.get(index); }
    public synchronized E get(int i) { return i >= 0 && i < list.size() ? list.get(i) : null; }
    public synchronized int index() { return index; }
    public synchronized void setIndex(int i) { if (i >= 0 && i < list.size()) index = i; }
    public synchronized boolean canMove(int d) { return index + d >= 0 && index + d < list.size(); }
    public synchronized boolean remove(int i) {
        if (i < 0 || i >= list.size() || i == index) return false;
        list.remove(i);
        if (i < index) index--;
        return true;
    }
}
