package com.mathworks.html;

import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Action;

/**
 * Zooms with the mouse wheel while Ctrl (Meta on the Mac) is held down, through the
 * "ZoomIn" and "ZoomOut" actions of a zoom action group.
 */
public class ZoomMouseListener implements MouseWheelListener {

    private final HtmlActionGroup fZoomActions;

    /**
     * @param zoomActions the zoom action group, or null for none
     */
    public ZoomMouseListener(HtmlActionGroup zoomActions) {
        fZoomActions = zoomActions;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Plain wheel turns return without consuming, so normal scrolling still works. A rotation
        // of 0, as fine-grained wheels can report, does nothing.
        if (fZoomActions == null || !(e.isControlDown() || e.isMetaDown()) || e.getWheelRotation() == 0) {
            return;
        }
        // A negative rotation means the wheel turned away from the user, which zooms in.
        Action action = fZoomActions.getCustomAction(e.getWheelRotation() < 0
                ? BasicHtmlActions.ZOOM_IN_ACTION_ID : BasicHtmlActions.ZOOM_OUT_ACTION_ID);
        if (action != null) {
            // One action runs per event, so a rotation of 3 zooms a single step.
            action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
            // Consumed only when an action ran, so the scroll pane doesn't also scroll.
            e.consume();
        }
    }
}
