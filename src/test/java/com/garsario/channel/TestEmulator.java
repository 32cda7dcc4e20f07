package com.garsario.channel;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test support: MicroEmulator without a window (as its Headless start does), once per JVM, with
 * the MIDlet given and RMS in memory. Its app properties point the channel server URL and the
 * gateway at 127.0.0.1:port, where each test starts the server it needs.
 */
public final class TestEmulator {
    public static int port;
    private static File jad;
    private static MIDlet midlet;

    /**
     * Starts the emulator unless the one started here is still current with its game loop running.
     * Any other game loop is stopped first (two loops would tick the same static game).
     */
    public static synchronized MIDlet start(String midletClass) throws Exception {
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet && loopRunning()) {
            return midlet;
        }
        stop();
        unnamed.Game.exitRequested = false;
        if (jad == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            jad = File.createTempFile("purchase", ".jad");
            jad.deleteOnExit();
            try (FileWriter writer = new FileWriter(jad)) {
                writer.write("MIDlet-Name: test\n" + LTSMS.URL_PROPERTY + ": http://127.0.0.1:" + port + "/channel\n"
                        + LTSMS.GATEWAY_PROPERTY + ": 127.0.0.1:" + port + "\n");
            }
        }
        midlet = null;
        EmulatorContext context = new EmulatorContext() {
            private final NoUiDisplayComponent display = new NoUiDisplayComponent();
            private final J2SEInputMethod input = new J2SEInputMethod();
            private final J2SEDeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final J2SEFontManager fonts = new J2SEFontManager();

            public org.microemu.DisplayComponent getDisplayComponent() { return display; }
            public org.microemu.device.InputMethod getDeviceInputMethod() { return input; }
            public org.microemu.device.DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public org.microemu.device.FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return TestEmulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context);
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "320", "240",
                "--appclassloader", "system", midletClass, "--propertiesjad", jad.getPath())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // made here, once: two threads asking for the first time may each get their own
        Display.getDisplay(midlet);
        return midlet;
    }

    /** Stops the game loop (call it after a test class, so that the next start is alone). */
    public static void stop() throws InterruptedException {
        unnamed.Game.gameRunning = false;
        Thread.sleep(300);
        unnamed.Game.gameRunning = true;
    }

    private static boolean loopRunning() throws InterruptedException {
        long frame = unnamed.Game.frameCounter;
        Thread.sleep(150);
        return unnamed.Game.frameCounter != frame;
    }

    /** A key pressed and released on the current screen. */
    public static void press(int keyCode) {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
    }

    /** Waits up to thirty seconds for the condition. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * The text that the current screen draws. Painting runs the purchase screen's state machine,
     * so this waits three frames first: no key may be pending then.
     */
    public static String screenText() throws InterruptedException {
        Thread.sleep(150);
        final StringBuilder text = new StringBuilder();
        J2SEMutableImage image = new J2SEMutableImage(320, 240);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 320, 240);
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.paint(new J2SEDisplayGraphics(awt, image) {
            // Text is drawn with black shadows first: only the coloured copy counts
            public void drawChar(char c, int x, int y, int anchor) {
                if (getColor() != 0) {
                    text.append(c);
                }
            }

            public void drawString(String s, int x, int y, int anchor) {
                if (getColor() != 0) {
                    text.append(s).append('\n');
                }
            }
        });
        return text.toString();
    }

    /** The state of the purchase screen (-1 when it is not shown). */
    public static int smsState() {
        SmsCheckCanvas screen = smsScreen();
        return screen == null ? -1 : screen.state;
    }

    /** 0 when the last SMS was sent, 2 when it failed. */
    public static int sendStatus() {
        return SmsCheckCanvas.sendStatus;
    }

    /** The purchase screen if it is shown, else null. */
    static SmsCheckCanvas smsScreen() {
        Object current = Display.getDisplay(midlet).getCurrent();
        return current instanceof SmsCheckCanvas ? (SmsCheckCanvas) current : null;
    }
}
