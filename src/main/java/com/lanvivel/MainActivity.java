package com.lanvivel;

import android.os.Bundle;
import android.view.MotionEvent;

import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.ui.AndroidCanvasUI;

/**
 * The app's start: runs the MIDlet named by R.string.class_name, with the properties of the JAD
 * named by R.string.jad_name, and shows the touch overlay over it. Each touch, once PKCanvasView
 * has mapped it to game coordinates, also drives the joystick.
 */
public class MainActivity extends MicroEmulatorActivity {
	PKCanvasView canvasView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canvasView = new PKCanvasView(this, new AndroidCanvasUI()) {
			public boolean onTouchEvent(MotionEvent event) {
				boolean handled = super.onTouchEvent(event);
				update(event);
				return handled;
			}
		};
		setContentView(canvasView);
		startMIDlet(getString(R.string.class_name), getString(R.string.jad_name));
	}
}
