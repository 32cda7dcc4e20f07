/*
 * Stand-in for MicroEmulator's Android port (org.microemu.android.device.ui.CanvasView), which no
 * registry serves: the View that shows the MIDlet's Canvas. `scale` maps the 320x240 game screen
 * into the view; onDraw applies it, so subclasses draw on top in game coordinates. `overlay`, when
 * set, sees each touch first and may take it. The MIDlet's own picture is not drawn here.
 */
package org.microemu.android.device.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

public class CanvasView extends View {

    /** Sees touches in view coordinates before the canvas does. */
    public interface Overlay {
        boolean onTouchEvent(MotionEvent event);
    }

    protected Matrix scale = new Matrix();

    protected Overlay overlay;

    public CanvasView(Context context, AndroidCanvasUI ui) {
        super(context);
    }

    protected void onDraw(Canvas canvas) {
        canvas.concat(scale);
    }

    /** Takes every touch, so the moves and the release of a press arrive too. */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
