/*
 * Stand-in for MicroEmulator's Android port (org.microemu.android.device.ui.AndroidCanvasUI), which
 * no registry serves. In the port it is the Android face of the MIDlet's Canvas, handed to the view
 * that shows it; here the MIDlet's picture is not shown on Android, so it holds nothing.
 */
package org.microemu.android.device.ui;

public class AndroidCanvasUI {
}
