package com.garsario.channel;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Entry of the SMS purchase module: checks a purchase channel with the channel server, then sends
 * the paying SMS on SmsCheckCanvas.
 */
public final class LTSMS {
    public static MIDlet midlet;
    /** Messages sent per number; saved in the "RMS_LT_SMS" record. */
    public static Hashtable smsRecords = new Hashtable();
    /** Told once every message of the running purchase has been sent. */
    public static Runnable listener;

    /** App property naming the channel server's URL. */
    public static final String URL_PROPERTY = "LTSMS-Channel-URL";
    /** App property naming the gateway (host:port) used for requests through the proxy. */
    public static final String GATEWAY_PROPERTY = "LTSMS-Gateway";

    static String cpId;
    static String gameId;
    static String channelId;
    static String channelUrl = "http://127.0.0.1:8089/channel";
    static String gateway = "10.0.0.172:80";
    private static int leftKey;
    private static int rightKey;

    private static SmsCheckCanvas canvas;
    private static Displayable gameScreen;
    private static volatile boolean running;
    private static boolean paid;

    /**
     * Keeps the three ids the channel request is built from and the soft key codes, and reads the
     * settings from the MIDlet's app properties.
     */
    public static void initSMSInfo(String cp, String game, String channel, int left, int right) {
        cpId = cp;
        gameId = game;
        channelId = channel;
        leftKey = left;
        rightKey = right;
        if (midlet != null) {
            String value = midlet.getAppProperty(URL_PROPERTY);
            if (value != null) {
                channelUrl = value.trim();
            }
            value = midlet.getAppProperty(GATEWAY_PROPERTY);
            if (value != null) {
                gateway = value.trim();
            }
        }
    }

    /**
     * Asks the channel server for a channel in the background; the listener hears the result.
     */
    public static void getSMSChannel(GetChannelListener getChannelListener) {
        SmsCheckCanvas.startCheck(new ChannelInfo(), false, false, getChannelListener);
    }

    /**
     * True while no channel has been stored.
     */
    public static boolean isNeedInitChannel() {
        return ChannelStore.getChannel() == null;
    }

    /**
     * Runs one purchase: shows SmsCheckCanvas with the message, drives it each frame until it
     * exits, and returns whether every message was sent. Blocks the calling thread.
     */
    public static boolean pay(String message) {
        Display display = Display.getDisplay(midlet);
        gameScreen = display.getCurrent();
        paid = false;
        running = true;
        canvas = new SmsCheckCanvas(new ChannelInfo(), leftKey, rightKey, 0, message);
        // the release of the key that ended the last purchase went to the game's screen
        KeyState.currentKeys = 0;
        display.setCurrent(canvas);
        while (running) {
            KeyState.updateKeyState();
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // paint reads the logos, so they go only after the last frame
        SmsCheckCanvas.releaseImages();
        canvas = null;
        return paid;
    }

    static void notifyListener(Runnable l) {
        if (l != null) {
            l.run();
        }
    }

    /**
     * Ends the purchase: gives the display back to the game and reports the result to pay.
     */
    static void exit(boolean result) {
        paid = result;
        Display.getDisplay(midlet).setCurrent(gameScreen);
        running = false;
    }
}
