/*
 * Tracks one process-wide default Chromium zoom level and reports every change to registered
 * listeners. A ZoomManager instance is bound to one BrowserContext and receives its zoom events.
 * It pushes the new level into that context's zoom service as the default for browsers created
 * later, then records it in the shared static state. The static default and the listener list are
 * shared by all instances and are only touched inside synchronized static methods, so they are
 * guarded by the class lock. ZoomLevel converts between Chromium's logarithmic level and a scale
 * factor with base 1.2, where 1.0 means 100%.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.events.ZoomEvent;
import com.teamdev.jxbrowser.chromium.events.ZoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the zoom level of the browser
 *
 */
public class ZoomManager implements ZoomListener {

    /**
     * Listeners are called in the order they were added. Duplicates are allowed, and nothing in
     * this class removes entries.
     */
    private static final List<HtmlDataListener<ZoomLevel>> LISTENERS = new ArrayList<>();

    /**
     * Level 0 corresponds to a factor of 1.0, meaning no zoom.
     */
    private static ZoomLevel sDefaultZoomLevel = ZoomLevel.fromZoomLevel(0);

    private final BrowserContext fBrowserContext;

    ZoomManager(final BrowserContext iBrowserContext) {
        fBrowserContext = iBrowserContext;
    }

    @Override
    public void onZoomChanged(final ZoomEvent zoomEvent) {
        double newZoomLevel = zoomEvent.getZoomLevel();

        // Update the default zoom level so that new browsers will be set to this new
        // level
        fBrowserContext.getZoomService().setDefaultZoomLevel(newZoomLevel);
        // Recording the level statically also notifies every listener with the new ZoomLevel.
        setDefaultZoomLevel(newZoomLevel);
    }

    /**
     * The argument is a factor, not a level: 1.44 becomes level 2. Only the static default and the
     * listeners are updated; no BrowserContext zoom service is touched.
     */
    public synchronized static void setDefaultZoomPercentage(float newZoomPercentage) {
        setDefaultZoomLevel(ZoomLevel.fromPercentage(newZoomPercentage));
    }

    synchronized static void setDefaultZoomLevel(double newDefaultZoomLevel) {
        setDefaultZoomLevel(ZoomLevel.fromZoomLevel(newDefaultZoomLevel));
    }

    /**
     * Listener callbacks run on the caller's thread while the class lock is held.
     */
    private synchronized static void setDefaultZoomLevel(final ZoomLevel newDefaultZoomLevel) {
        sDefaultZoomLevel = newDefaultZoomLevel;

        for (HtmlDataListener<ZoomLevel> listener : LISTENERS) {
            listener.dataRetrieved(newDefaultZoomLevel);
        }
    }

    static synchronized double getDefaultZoomLevel() {
        return sDefaultZoomLevel.getChromiumZoomLevel();
    }    

    public synchronized static void addZoomPercentageListener(final HtmlDataListener<ZoomLevel> iZoomPercentageListener) {
        LISTENERS.add(iZoomPercentageListener);
    }

    /**
     * A Chromium zoom level. Zero means no zoom (100%), positive values
     * zoom in and negative values zoom out. Each step of the level scales
     * the zoom factor by 1.2.
     */
    public static class ZoomLevel {

        private final double fZoomLevel;

        private ZoomLevel(final double iZoomLevel) {
            fZoomLevel = iZoomLevel;
        }

        private static ZoomLevel fromZoomLevel(final double iZoomLevel) {
            return new ZoomLevel(iZoomLevel);
        }

        private static ZoomLevel fromPercentage(float iZoomPercentage) {
            // Inverts 1.2^level, so log(1.44)/log(1.2) gives level 2, and a factor of 1.0 gives
            // level 0.
            double newZoomLevel = Math.log(iZoomPercentage) / Math.log(1.2);
            return new ZoomLevel(newZoomLevel);
        }

        public double getChromiumZoomLevel() {
            return fZoomLevel;
        }

        public float getZoomPercentage() {
            // Level 2 gives 1.44, and level -1 gives about 0.8333.
            double zoomPercentage = Math.pow(1.2, fZoomLevel);

            return roundToTwoDecimalPlaces(zoomPercentage);
        }

        private static float roundToTwoDecimalPlaces(final double number) {
            // Math.round rounds half up after scaling by 100, so 0.8333 becomes 83 and then 0.83.
            int roundToInt = (int) Math.round(number * 100);
            return ((float) roundToInt) / 100.0f;
        }

        @Override
        public int hashCode() {
            // Double.hashCode agrees with the Double.equals used below.
            return Double.valueOf(fZoomLevel).hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            } else if (obj == this) {
                return true;
            } else if (obj instanceof ZoomLevel) {
                // Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 are
                // unequal.
                return Double.valueOf(fZoomLevel).equals(((ZoomLevel) obj).getChromiumZoomLevel());
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Chromium zoom level [%f]. Zoom percentage [%f]", getChromiumZoomLevel(), getZoomPercentage());
        }
    }
}
