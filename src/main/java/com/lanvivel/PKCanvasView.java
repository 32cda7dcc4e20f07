/*
 * Fits a 320x240 game screen into an Android view and layers touch controls over it. onSizeChanged
 * picks a scale, and setScreenScale centers the screen, builds the drawing matrix and resizes
 * fonts. onTouchEvent maps each touch back into game coordinates and hands presses to Element,
 * which hit-tests its MRect buttons and a full-screen toggle. Pressed keys reach the emulator
 * input method through pressedKey and releasedKey, which share currentKeyCode and arrowKeyStates
 * with MRect.draw and the joystick logic in update. Element fades the controls in on a touch and
 * out three seconds after the last one.
 */
package com.lanvivel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.Vector;

import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.AndroidFontManager;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.android.device.ui.AndroidCanvasUI;
import org.microemu.android.device.ui.CanvasView;
import org.microemu.device.DeviceFactory;

public class PKCanvasView extends CanvasView {
	/**
	 * Key sent by the latest press, or 0 once released; MRect.draw shows the pressed image for the
	 * region with this code.
	 */
	int currentKeyCode;
	/**
	 * currentScale is the scale in use and originScale the exact fit of 320x240 into the view; the
	 * full-screen toggle switches between the two.
	 */
	float currentScale;
	float originScale;
	int offsetX;
	int offsetY;
	int W;
	int H;
	int screenWidth;
	int screenHeight;
	/**
	 * Last event given to update, replayed when update is called with null so a held drag keeps
	 * steering.
	 */
	private MotionEvent lastEvent;

	Element mElement = new Element();

	/**
	 * Time in milliseconds after which doDraw starts fading the controls out; each touch pushes it
	 * 3000 ms ahead.
	 */
	private long hideTime = 0;

	public PKCanvasView(Context context, AndroidCanvasUI ui) {
		super(context, ui);
	}

	/**
	 * Translation and per-axis scale behind the matrix; onTouchEvent inverts them to turn view
	 * pixels into game coordinates.
	 */
	int screenX = 0;
	int screenY = 0;
	float screenScaleX = 1;
	float screenScaleY = 1;

	/**
	 * Reads screenWidth and screenHeight, so those must be set first. Example: an 800x600 view at
	 * scale 2 leaves 160 by 120 pixels, so the offsets are 80 and 60.
	 */
	public void setScreenScale(float scale) {
		currentScale = scale;
		int widthleft = (int) (this.screenWidth - 320 * scale);
		int heightleft = (int) (this.screenHeight - 240 * scale);
		// center the 320x240 game screen in the view
		offsetX = widthleft / 2;
		offsetY = heightleft / 2;
		setScreenScale(offsetX, offsetY, scale, scale);
		AndroidFontManager.clear();
		// Font sizes shrink as the scale grows so text keeps a similar on-screen size; at scale 2
		// they are 14, 10 and 8.
		MicroEmulatorActivity.config.FONT_SIZE_LARGE = (int) (28 / scale);
		MicroEmulatorActivity.config.FONT_SIZE_MEDIUM = (int) (20 / scale);
		MicroEmulatorActivity.config.FONT_SIZE_SMALL = (int) (16 / scale);
	}

	public void setScreenScale(int x, int y, float scaleX, float scaleY) {
		this.screenX = x;
		this.screenY = y;
		this.screenScaleX = scaleX;
		this.screenScaleY = scaleY;

		// Scaling before translating maps a game point to itself times the scale plus the offset,
		// so game point (320,240) at scale 2 with offsets 80 and 60 lands on view pixel (720,540).
		scale = new Matrix();
		scale.postScale(scaleX, scaleY);
		scale.postTranslate(x, y);
	}

	/**
	 * Sends the press and marks the key held when it is one of the six joystick keys.
	 */
	void pressedKey(AndroidInputMethod inputMethod, int keyCode) {
		currentKeyCode = keyCode;
		inputMethod.buttonPressed(keyCode);
		int order = keyOrder(currentKeyCode);
		if (order >= 0)
			this.arrowKeyStates[order] = true;
	}

	void releasedKey(AndroidInputMethod inputMethod) {
		// Releases only the key stored by the last press; a second release finds 0 and does
		// nothing.
		if (this.currentKeyCode != 0) {
			inputMethod.buttonReleased(currentKeyCode);
			int order = keyOrder(currentKeyCode);
			currentKeyCode = 0;
			if (order >= 0)
				this.arrowKeyStates[order] = false;
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float wScale = (float) w / 320f;
		float hScale = (float) h / 240f;

		float fitScale = Math.min(wScale, hScale);
		originScale = fitScale;
		// Truncated to a whole number for the default scale, while originScale keeps the exact
		// fit. For an 800x600 view, originScale is 2.5 and currentScale is 2. A view smaller than
		// 320x240 has no whole scale that fits: it keeps the exact fit.
		if (fitScale >= 1)
			fitScale = (int) fitScale;
		currentScale = fitScale;
		// Stored before setScreenScale, which centers the screen using these sizes.
		this.screenWidth = w;
		this.screenHeight = h;

		setScreenScale(currentScale);

		AndroidFontManager.clear();
		MicroEmulatorActivity.config.FONT_SIZE_LARGE = (int) (28 / fitScale);
		MicroEmulatorActivity.config.FONT_SIZE_MEDIUM = (int) (20 / fitScale);
		MicroEmulatorActivity.config.FONT_SIZE_SMALL = (int) (16 / fitScale);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mElement.doDraw(canvas);

	}

	int backgroundX = 5;
	int backgroundY = 125;
	/**
	 * Held state of the six joystick keys, indexed by keyOrder; arrowKeys gives the key code for
	 * each index.
	 */
	public boolean[] arrowKeyStates = new boolean[6];
	// key codes of the digits 2, 4, 6, 8, 1 and 3
	public int[] arrowKeys = {
			50,
			52,
			54,
			56,
			49,
			51,
	};

	/**
	 * Maps a joystick key code to its index in arrowKeys, or -1 for any other key.
	 */
	public int keyOrder(int keyCode) {
		int order = -1;
		switch (keyCode) {
			case 50:
				order = 0;
				break;
			case 52:
				order = 1;
				break;
			case 54:
				order = 2;
				break;
			case 56:
				order = 3;
				break;
			case 49:
				order = 4;
				break;
			case 51:
				order = 5;
				break;
		}
		return order;
	}

	/**
	 * Holds one joystick direction at a time: presses keyCode unless it is already held, then
	 * releases every other held joystick key. keyCode must be one of the six joystick codes, since
	 * its index is used directly.
	 */
	public void joystickKey(AndroidInputMethod inputMethod, int keyCode) {
		int order = keyOrder(keyCode);
		if (!arrowKeyStates[order]) {
			pressedKey(inputMethod, keyCode);
		}
		// These releases go straight to the input method and leave currentKeyCode, which now names
		// the new key, unchanged.
		for (int i = 0; i < arrowKeys.length; i++) {
			if (i != order && arrowKeyStates[i]) {
				inputMethod.buttonReleased(arrowKeys[i]);
				arrowKeyStates[i] = false;
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (overlay == null || !overlay.onTouchEvent(event)) {
			if (!mElement.visible) {
				mElement.setVisible(true);
			}
			// Every touch that the overlay does not consume shows the controls and keeps them up
			// for three more seconds.
			this.hideTime = System.currentTimeMillis() + 3000;

			int x;
			int y;
			AndroidInputMethod inputMethod;
			inputMethod = (AndroidInputMethod) DeviceFactory.getDevice().getInputMethod();
			x = (int) event.getX();
			y = (int) event.getY();
			// Inverse of the drawing matrix: at scale 2 with offset 80, view x 240 becomes game x
			// 80. The event itself is moved too, so the base class sees game coordinates.
			x = (int) ((x - screenX) / screenScaleX);
			y = (int) ((y - screenY) / screenScaleY);
			event.setLocation(x, y);

			// Only down and up are handled here: down hit-tests the buttons, up releases whatever
			// key the last press stored.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mElement.onPressed(inputMethod, x, y);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
			}

			return super.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Joystick center, 45 pixels inside the background image at (5,125), giving (50,170).
	 */
	public float inity = backgroundY + 45;
	public float initx = backgroundX + 45;

	public Point _touchingPoint = new Point(backgroundX + 45, backgroundY + 45);
	private Boolean _dragging = false;

	/**
	 * Steers the joystick: a down within 60 pixels of the center starts a drag, an up ends it, and
	 * during a drag the knob follows the finger up to 25 pixels out while the direction picks a
	 * key.
	 */
	public void update(MotionEvent e) {
		AndroidInputMethod inputMethod;
		inputMethod = (AndroidInputMethod) DeviceFactory.getDevice().getInputMethod();
		
		if (e != null || lastEvent != null) {
			// A null event replays the last one; a non-null event becomes the new last one.
			if (e == null && lastEvent != null) e = lastEvent;
			else lastEvent = e;
			if (e.getAction() == MotionEvent.ACTION_UP) {
				_dragging = false;
			} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
				float ry = e.getY() - inity;
				float rx = e.getX() - initx;
				float radius = (float) Math.sqrt(rx * rx + ry * ry);
				if (radius < 60)
					_dragging = true;
			}
			if (_dragging) {
				// atan2 gives -180 to 180 degrees with y growing downward, so 90 points down and
				// -90 up.
				double rad = Math.atan2(e.getY() - inity, e.getX() - initx);
				// angle in degrees
				double degrees = Math.round(rad / 0.0174532925199432957692);
				float ry = e.getY() - inity;
				float rx = e.getX() - initx;
				float distance = (float) Math.sqrt(rx * rx + ry * ry);
				float maxD = 25;
				// Example: a finger at (50,200) is 30 pixels below center; the knob is clamped to
				// (50,195), the angle is 90 and 25 exceeds 18, so key 56 is held.
				distance = Math.min(distance, maxD);

				_touchingPoint.x = (int) (initx + (distance * Math.cos(rad)));
				_touchingPoint.y = (int) (inity + (distance * Math.sin(rad)));
				// Within 18 pixels no key is pressed or released, so a held direction stays held.
				// From 30 to 60 and 120 to 150 degrees nothing is sent; where two ranges share an
				// end, both calls run and the later one is left held.
				if (distance > 18) {
					if (degrees >= 60 && degrees <= 120)
						joystickKey(inputMethod, 56);
					if (degrees >= -30 && degrees <= 30)
						joystickKey(inputMethod, 54);
					if ((degrees <= -150 && degrees >= -180) || (degrees >= 150 && degrees <= 180))
						joystickKey(inputMethod, 52);
					if (degrees <= -60 && degrees >= -120)
						joystickKey(inputMethod, 50);
					if (degrees >= -150 && degrees <= -120)
						joystickKey(inputMethod, 49);
					if (degrees >= -60 && degrees <= -30)
						joystickKey(inputMethod, 51);
				}
			} else if (!_dragging) {
				_touchingPoint.x = (int) initx;
				_touchingPoint.y = (int) inity;
			}
		}
	}


	/**
	 * On-screen controls: loads the button images, draws them with a fade, and turns taps into key
	 * presses.
	 */
	public class Element {
		public Element() {
			// A failed asset stops loading at that point; the exception is printed and the fields
			// assigned after it stay unset.
			try {
				InputStream is;
				is = getResources().getAssets().open("num.png");
				push = BitmapFactory.decodeStream(is);
				is.close();
				is = getResources().getAssets().open("fs-on.png");
				fullScreenOn = BitmapFactory.decodeStream(is);
				is.close();
				is = getResources().getAssets().open("fs-off.png");
				fullScreenOff = BitmapFactory.decodeStream(is);
				is.close();
				is = getResources().getAssets().open("jt.png");
				pushjt = BitmapFactory.decodeStream(is);
				is.close();

				is = getResources().getAssets().open("push3.png");
				push3 = BitmapFactory.decodeStream(is);
				is.close();

				is = getResources().getAssets().open("push1.png");
				push1 = BitmapFactory.decodeStream(is);
				is.close();

				is = getResources().getAssets().open("pushup.png");
				pushup = BitmapFactory.decodeStream(is);
				is.close();

				is = getResources().getAssets().open("pushleft.png");
				pushleft = BitmapFactory.decodeStream(is);
				is.close();

				is = getResources().getAssets().open("pushdown.png");
				pushdown = BitmapFactory.decodeStream(is);
				is.close();

				is = getResources().getAssets().open("pushright.png");
				pushright = BitmapFactory.decodeStream(is);
				is.close();

				is = getResources().getAssets().open("left-soft-key-down.png");
				Bitmap leftdown = BitmapFactory.decodeStream(is);
				is.close();

				is = getResources().getAssets().open("right-soft-key-down.png");
				Bitmap rightdown = BitmapFactory.decodeStream(is);
				is.close();

				// Each region is a hit box in game coordinates with its idle and pressed images
				// and the key it sends; onPressed checks them in this order and stops at the first
				// hit.
				regions = new Vector<MRect>();
				is = getResources().getAssets().open("left-soft-key.png");
				regions.add(new MRect(0, 215, 45, 25, BitmapFactory
						.decodeStream(is), leftdown, true,
						-6));
				is.close();

				is = getResources().getAssets().open("right-soft-key.png");
				regions.add(new MRect(275, 215, 45, 25, BitmapFactory
						.decodeStream(is), rightdown, true,
						-7));
				is.close();

				is = getResources().getAssets().open("jt.png");

				regions.add(new MRect(0, 153, 32, 34, BitmapFactory
						.decodeStream(is), pushleft, true, 52));
				is.close();

				is = getResources().getAssets().open("jt.png");
				regions.add(new MRect(32, 115, 35, 38, BitmapFactory
						.decodeStream(is), pushup, true, 50));
				is.close();
				
				is = getResources().getAssets().open("jt.png");
				regions.add(new MRect(32, 187, 35, 33, BitmapFactory
						.decodeStream(is), pushdown, true, 56));
				is.close();

				is = getResources().getAssets().open("jt.png");
				regions.add(new MRect(67, 153, 35, 34, BitmapFactory
						.decodeStream(is), pushright, true, 54));
				is.close();

				is = getResources().getAssets().open("Num5.png");
				regions.add(new MRect(234, 147, 44, 47, BitmapFactory
						.decodeStream(is), push, true, -5));
				is.close();

				is = getResources().getAssets().open("Num0.png");
				regions.add(new MRect(295, 114, 25, 32, BitmapFactory
						.decodeStream(is), push, true, 48));
				is.close();

				is = getResources().getAssets().open("Num0.png");
				regions.add(new MRect(174, 207, 26, 32, BitmapFactory
						.decodeStream(is), push, true, 49));
				is.close();

				is = getResources().getAssets().open("Num0.png");
				regions.add(new MRect(200, 207, 26, 32, BitmapFactory
						.decodeStream(is), push, true, 51));
				is.close();

				is = getResources().getAssets().open("Num7.png");
				regions.add(new MRect(226, 207, 26, 32, BitmapFactory
						.decodeStream(is), push, true, 55));
				is.close();

				is = getResources().getAssets().open("Num9.png");
				regions.add(new MRect(252, 207, 25, 32, BitmapFactory
						.decodeStream(is), push, true, 57));
				is.close();

				is = getResources().getAssets().open("NumS.png");
				regions.add(new MRect(122, 207, 26, 32, BitmapFactory
						.decodeStream(is), push, true, 42));
				is.close();

				is = getResources().getAssets().open("Num#.png");
				regions.add(new MRect(148, 207, 26, 33, BitmapFactory
						.decodeStream(is), push, true, 35));
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Bitmap push;
		Bitmap pushjt;
		Bitmap pushdown, pushright, pushleft, pushup;
		Bitmap push1, push3;
		int alpha = 100;
		Bitmap fullScreenOn;
		Bitmap fullScreenOff;

		Vector<MRect> regions;
		public boolean visible = false;
		long startTime = 0, endTime = 0;
		int startAlpha = 0, endAlpha = 0;

		/**
		 * Only a real change starts a new 500 ms fade, from alpha 0 to 220 when showing and back
		 * down when hiding.
		 */
		public void setVisible(boolean visible) {
			if (this.visible != visible) {
				this.visible = visible;
				startTime = System.currentTimeMillis();
				endTime = startTime + 500;
				if (visible) {
					startAlpha = 0;
					endAlpha = 220;
				} else {
					startAlpha = 220;
					endAlpha = 0;
				}
			}
		}

		public void doDraw(Canvas ca) {
			Paint paint = new Paint();
			long now = System.currentTimeMillis();
			if (now > hideTime) {
				setVisible(false);
			}
			boolean drawJoyStick = visible;
			// fade in or out while the transition is running
			if (now >= startTime && now <= endTime) {
				drawJoyStick = true;
				// Linear fade: when showing and 250 ms in, alpha is 0 plus 220 times 250 over 500,
				// so 110. Outside the fade the paint keeps its default alpha and the controls are
				// drawn only while visible.
				int alpha = (int) (startAlpha + (((long) (endAlpha - startAlpha) * (now - startTime)) / (endTime - startTime)));
				paint.setAlpha(alpha);
			}
			if (drawJoyStick) {
				try {
					InputStream is;
					is = getResources().getAssets().open("joystick_2.png");
					BitmapFactory.decodeStream(is);
					is.close();
					is = getResources().getAssets().open("joystick_bg_2.png");
					Bitmap background = BitmapFactory.decodeStream(is);
					is.close();
					is = getResources().getAssets().open("action.png");
					BitmapFactory.decodeStream(is);
					is.close();

					ca.drawBitmap(background, backgroundX, backgroundY, paint);

					for (MRect m : regions) {
						m.draw(ca, paint);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// full screen toggle button, shown only when the exact fit is above 1 and not a whole
			// number
			if (originScale > 1 && originScale - (int)originScale > 0.01) {
				// The clip is widened past the 320x240 screen so the button can sit in the border
				// around it, then put back.
				Rect clip = ca.getClipBounds();
				ca.clipRect(new Rect(-320, -240, 640, 480),
						android.graphics.Region.Op.REPLACE);
				// The view's right and top edges in game coordinates. For an 800x600 view at scale
				// 2 the offsets are 80 and 60, so rightEdge is 360 and topEdge -30, placing the
				// 30-pixel button in the view's top-right corner.
				int rightEdge = (int) ((screenWidth - offsetX) / currentScale);
				int topEdge = (int) (-offsetY / currentScale);
				
				// The on image shows while the whole-number scale is in use, the off image while
				// the exact fit is.
				if (originScale - currentScale > 0.01)
					ca.drawBitmap(fullScreenOn, rightEdge - 30, topEdge, new Paint());
				else
					ca.drawBitmap(fullScreenOff, rightEdge - 30, topEdge, new Paint());

				ca.clipRect(clip, android.graphics.Region.Op.REPLACE);
			}
		}

		/**
		 * Hit-tests a tap in game coordinates against the buttons, then against the full-screen
		 * toggle.
		 */
		public void onPressed(AndroidInputMethod inputMethod, int x, int y) {
			for (MRect m : regions) {
				if (m.checkPressed(inputMethod, x, y))
					break;
			}

			if (originScale > 1 && originScale - (int)originScale > 0.01) {
				int rightEdge = (int) ((screenWidth - offsetX) / currentScale);
				int topEdge = (int) (-offsetY / currentScale);
				// Same 30-pixel square that doDraw uses. A tap swaps between the exact fit and its
				// whole-number part; at 2.5 in an 800x600 view the offsets become 0, so the square
				// moves to the edge at x 320.
				if (x <= rightEdge && x >= rightEdge - 30 && y >= topEdge && y <= topEdge + 30) {
					if (originScale - currentScale > 0.01)
						setScreenScale(originScale);
					else
						setScreenScale((int) originScale);
				}
			}
		}
	}

	/**
	 * A rectangular button: hit box from (x,y) to (r,b), with its images centered on it.
	 */
	class MRect {
		int x, y, nx, ny, ox, oy, r, b;
		Bitmap normal;
		Bitmap push;
		boolean isOverlay;
		int keyCode;

		public MRect(int x, int y, int width, int height, Bitmap normal,
					 Bitmap push, boolean isOverlay, int keyCode) {
			this.x = x;
			this.y = y;
			this.r = this.x + width;
			this.b = this.y + height;
			this.isOverlay = isOverlay;
			this.keyCode = keyCode;
			this.normal = normal;
			this.push = push;
			if (normal != null) {
				// Centers the image on the hit box: a 50-pixel image on a 44-pixel box starts 3
				// pixels further left.
				this.nx = this.x - (normal.getWidth() - width) / 2;
				this.ny = this.y - (normal.getHeight() - height) / 2;
			}
			if (push != null) {
				this.ox = this.x - (push.getWidth() - width) / 2;
				this.oy = this.y - (push.getHeight() - height) / 2;
			}
		}

		/**
		 * Edges count as inside, so the box is one pixel wider and taller than its given size.
		 */
		public boolean inRect(int x, int y) {
			return this.x <= x && x <= this.r && this.y <= y && y <= this.b;
		}

		/**
		 * A hit presses the key and vibrates the device for 25 ms when the activity instance is
		 * still available.
		 */
		public boolean checkPressed(AndroidInputMethod inputMethod, int x, int y) {
			if (inRect(x, y)) {
				pressedKey(inputMethod, keyCode);
				if (MicroEmulatorActivity.instance.get() != null) {
					Vibrator v = (Vibrator) (MicroEmulatorActivity.instance.get())
							.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(25);
				}
				int order = keyOrder(keyCode);
				if (order >= 0)
					arrowKeyStates[order] = true;
				return true;
			}
			return false;
		}

		/**
		 * The button whose key was last pressed shows its pressed image, drawn over the idle one
		 * when isOverlay is set.
		 */
		public void draw(Canvas ca, Paint paint) {
			if (currentKeyCode == keyCode) {
				if (isOverlay)
					ca.drawBitmap(normal, nx, ny, paint);
				ca.drawBitmap(push, ox, oy, paint);
			} else
				ca.drawBitmap(normal, nx, ny, paint);
		}
	}

}
