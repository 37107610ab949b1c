// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.ZoomService: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZoomService {
    final List<ZoomListener> listeners = new CopyOnWriteArrayList<>();
    volatile double defaultLevel;
    public void addZoomListener(ZoomListener l) { listeners.add(l); }
    public void setDefaultZoomLevel(double level) { defaultLevel = level; }
}
