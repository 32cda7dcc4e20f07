/*
 * Stand-in for MicroEmulator's Android port (org.microemu.android.device.ui.AndroidCanvasUI), which
 * no registry serves. In the port it is the Android face of the MIDlet's Canvas and owns the view
 * that shows it; here it only keeps that view (the MIDlet's picture is not shown on Android).
 */
package org.microemu.android.device.ui;

public class AndroidCanvasUI {

    private CanvasView canvasView;

    public CanvasView getCanvasView() {
        return canvasView;
    }

    void setCanvasView(CanvasView canvasView) {
        this.canvasView = canvasView;
    }
}
