/*
 * A full-screen MIDP canvas that runs a network check for a channel, shows the result, and sends
 * text messages once the user confirms. Each repaint runs in two phases: it reads soft-key bits
 * from KeyState and advances the state fields, then draws the header, gradient, bottom bar, body
 * text and a message box for the current state. startCheck starts ChannelFetchTask threads that
 * report to a ChannelEndHandler bound to this canvas, and sending runs on SmsSendThread. Channel
 * info, send status, counters and screen size are static, so the canvas, the fetch threads and the
 * send thread all read and write the same values.
 */
package com.garsario.channel;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsCheckCanvas extends Canvas
{
	// 0 = last SMS sent, 2 = last SMS failed
	static byte sendStatus;
    
    // 0 = checking, 1 = check result, 2 = ready to send, 3 = sending, 4 = send result
    int state;
    
    static int mode;
    /**
     * A value of 0 means no check has started yet. isTimedOut and the countdown text both test for
     * it.
     */
    private static long checkStartTime;
    /**
     * Shared with the fetch threads. Its getText supplies the body text for states 2 to 4 and the
     * result text for subState 2.
     */
    static ChannelInfo channelInfo;
    private static String message;
    private static Image gradientTile;
    private Hashtable buttons = new Hashtable();
    private static Image[] logoImages;
    /**
     * sentCount is reset to 0 by the constructor. State 4 compares it with targetCount to choose
     * between the finished screen and the next send.
     */
    static int sentCount;
    static int targetCount;
    /**
     * A new connection is opened on every send, so this holds only the latest one.
     */
    static MessageConnection smsConnection = null;
    /**
     * Set while subState 2 is drawn and read by the key step of the next paint. A press is
     * therefore acted on using the link state from the frame already on screen.
     */
    private static boolean canOpenUrl;
    /**
     * The first value, 18, is used only by the first gradient call. Each paint then resets it to
     * the font height plus 6.
     */
    private static int bottomBarHeight = 18; 
    private int leftKeyCode;
    private int rightKeyCode;
    static short screenWidth;
    static short screenHeight;
    /**
     * Filled by DrawingUtil.parseLink. Element 0 is shown in the box, and element 1 is passed to
     * platformRequest.
     */
    private String[] urlParts;
    /**
     * In state 1, subState 1 shows the failure text, 2 shows the channel text or link, and 3 shows
     * the other failure text. It can also be set from outside the class through setSubState.
     */
    private int subState;
    /**
     * Makes sure only the first state-0 paint starts a check. Later state-0 paints only poll for
     * the timeout.
     */
    private boolean initialized;
    
    /**
     * Captures the screen size and loads both logo images, which paint uses without a null check.
     * The check itself is not started here; the first paint in state 0 starts it.
     */
    public SmsCheckCanvas(final ChannelInfo channelInfo, final int leftKeyCode, final int rightKeyCode, final int mode, final String message) 
    {
        this.setFullScreenMode(true);
        this.leftKeyCode = leftKeyCode;
        this.rightKeyCode = rightKeyCode;
        SmsCheckCanvas.screenWidth = (short)this.getWidth();
        SmsCheckCanvas.screenHeight = (short)this.getHeight();
        SmsCheckCanvas.sentCount = 0;
        SmsCheckCanvas.channelInfo = channelInfo;
        SmsCheckCanvas.mode = mode;
        SmsCheckCanvas.message = message;
        SmsCheckCanvas.logoImages = new Image[2];
        SmsCheckCanvas.logoImages[0] = DrawingUtil.loadImage("xlogo1");
        SmsCheckCanvas.logoImages[1] = DrawingUtil.loadImage("xlogo2");
        this.state = 0;
        this.initialized = false;
    }
    
    static String sendSms(String address, final String payloadText) 
    {
        try {
            SmsCheckCanvas.smsConnection = (MessageConnection)Connector.open(new StringBuffer().append("sms://").append(address).toString());
            final TextMessage textMessage = (TextMessage)SmsCheckCanvas.smsConnection.newMessage("text");
            textMessage.setPayloadText(payloadText);
            SmsCheckCanvas.smsConnection.send(textMessage);
            SmsCheckCanvas.sendStatus = 0;
            SmsCheckCanvas.smsConnection.close();
        }
        catch(Exception exception) {
            exception.printStackTrace();
            SmsCheckCanvas.sendStatus = 2;
            address = "false";
        }
        return address;
    }
    
    /**
     * Drops the references to both logo images and leaves the array null so the images can be
     * collected.
     */
    static void releaseImages() {
        if (SmsCheckCanvas.logoImages != null) {
            for (int i = 0; i < SmsCheckCanvas.logoImages.length; ++i) {
                if (SmsCheckCanvas.logoImages[i] != null) {
                    SmsCheckCanvas.logoImages[i] = null;
                }
            }
            SmsCheckCanvas.logoImages = null;
        }
    }
    
    /**
     * Loads the "RMS_LT_NET" record into ChannelStore and stamps the start time, which the 40
     * second timeout counts from. If ChannelStore.netChecked is set, one fetch runs with the
     * stored netSecure flag. Otherwise two fetches run in parallel, one with true and one with
     * false, and both report to the same listener. The flags b and b2 are passed through
     * unchanged: paint passes false, false for a normal check and true, true for the state-2
     * recheck.
     */
    static void startCheck(final ChannelInfo channelInfo, final boolean b, final boolean b2, final GetChannelListener getChannelListener) {
        ChannelStore.loadRecord("RMS_LT_NET", 1);
        SmsCheckCanvas.checkStartTime = System.currentTimeMillis();
        if (ChannelStore.netChecked) {
            new Thread(new ChannelFetchTask(channelInfo, ChannelStore.netSecure, b, b2, getChannelListener)).start();
        }
        else {
            new Thread(new ChannelFetchTask(channelInfo, true, b, b2, getChannelListener)).start();
            new Thread(new ChannelFetchTask(channelInfo, false, b, b2, getChannelListener)).start();
        }
    }
    
    /**
     * Static setter that lets code outside this class change the private subState of a given
     * canvas.
     */
    static void setSubState(final SmsCheckCanvas smsCheckCanvas, final int subState) {
        smsCheckCanvas.subState = subState;
    }
    
    // Builds a 32 pixel wide vertical gradient once and tiles it across the width below the header.
    private static void drawGradientBar(final Graphics graphics, final int topColor, final int bottomColor, final int x, final int y, final int width, final int height) {
        // The tile is built only on the first call, so its height stays fixed from then on even if
        // later calls pass a different height or the screen size changes.
        if (SmsCheckCanvas.gradientTile == null) {
            SmsCheckCanvas.gradientTile = Image.createImage(32, height);
            final Graphics tileGraphics = SmsCheckCanvas.gradientTile.getGraphics();
            for (int m = 0; m < height; ++m) {
                // Each row's colour is computed from its row index. For example, with height 100,
                // row 50 gives red 150/100 = 1, green -3200/100 + 102 = 70 and blue -3250/100 +
                // 133 = 101, because integer division truncates toward zero.
                tileGraphics.setColor(m * 3 / height, m * -64 / height + 102, m * -65 / height + 133);
                tileGraphics.fillRect(0, m, 32, m);
            }
        }
        int tileCount;
        // Ceiling division so the last partial tile still covers the right edge. For example,
        // width 240 gives 7 remainder 16, so 8 tiles are drawn.
        if (width % 32 == 0) {
            tileCount = width / 32;
        }
        else {
            tileCount = width / 32 + 1;
        }
        // Width 0 or less still draws one tile.
        if (tileCount <= 0) {
            tileCount = 1;
        }
        for (int tile = 0; tile < tileCount; ++tile) {
            // Tiles sit at x = tile * 32, using the shift, and at a fixed y of 24. The header
            // drawn afterwards covers that top row.
            graphics.drawImage(SmsCheckCanvas.gradientTile, tile << 5, 24, 0);
        }
    }
    
    /**
     * The box is centred on y vertically. The first drawText call measures the text bottom, and
     * the top moves up by half the text height. For example, y = 160 with a bottom of 220 moves
     * the top to 130. The fill covers the text drawn while measuring, so the final draw must come
     * after fillRect and drawRect.
     */
    private static void drawMessageBox(final Graphics graphics, final int x, int y, final String text) {
        y -= (DrawingUtil.wrapText(graphics, text, x + 5, y + 5, SmsCheckCanvas.screenWidth - (x + 5) * 2, SmsCheckCanvas.screenHeight - y, 11857663)[1] - y) / 2;
        // Measuring again from the moved top gives the bottom edge that sets the box height.
        final int bottom = drawWrappedText(graphics, text, x + 5, y + 5, SmsCheckCanvas.screenWidth - (x + 5) * 2, SmsCheckCanvas.screenHeight - y, 20, 11857663, false)[1];
        graphics.setColor(84073);
        graphics.fillRect(x, y, SmsCheckCanvas.screenWidth - x * 2, bottom - y);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, SmsCheckCanvas.screenWidth - x * 2, bottom - y);
        drawWrappedText(graphics, text, x + 5, y + 5, SmsCheckCanvas.screenWidth - (x + 5) * 2, SmsCheckCanvas.screenHeight - y, 20, 11857663, false);
    }
    
    /**
     * Returns false until a check has started. After that it returns true once 40000 ms have
     * passed since the last startCheck.
     */
    static boolean isTimedOut() {
        return SmsCheckCanvas.checkStartTime != 0L && System.currentTimeMillis() - SmsCheckCanvas.checkStartTime >= 40000L;
    }
    
    /**
     * Returns the x and y where the text ends. Null or empty text draws nothing and returns the
     * starting point. The y value is the bottom reported by DrawingUtil.drawText. The x value is
     * an estimate, the length times the width of one fixed wide character, and is not measured.
     */
    private static int[] drawWrappedText(final Graphics graphics, final String text, final int x, int y, final int maxWidth, final int maxHeight, final int anchor, final int color, final boolean scroll) {
        int[] array;
        if (text == null || text.equals("")) {
            array = new int[] { x, y };
        }
        else {
            final int charWidth = graphics.getFont().charWidth('\u5bbd');
            y = DrawingUtil.drawText(graphics, text, x, y, maxWidth, maxHeight, 20, 11857663, scroll)[1];
            array = new int[2];
            array[0] = text.length() * charWidth + x;
            array[1] = y;
        }
        return array;
    }
    
    /**
     * Draws black copies offset right, down and diagonally, then the coloured text on top, which
     * gives a shadow. When b is true, a filled box is drawn behind the text first. It returns the
     * right edge and a y value 5 pixels below the text, which paint uses as the top of the body
     * text.
     */
    private static int[] drawShadowText(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final boolean b) {
        int[] array;
        if (s == null || s.equals("")) {
            array = new int[] { x, y };
        }
        else {
            final Font font = graphics.getFont();
            final int height = graphics.getFont().getHeight();
            final int stringWidth = font.stringWidth(s);
            if (b) {
                graphics.setColor(50431);
                graphics.fillRect(x - 1, y - 1, stringWidth + 2, height + 2);
            }
            graphics.setColor(0);
            graphics.drawString(s, x + 1, y, anchor);
            graphics.drawString(s, x, y + 1, anchor);
            graphics.drawString(s, x + 1, y + 1, anchor);
            graphics.setColor(color);
            graphics.drawString(s, x, y, anchor);
            array = new int[] { stringWidth + x, y + height + 5 };
        }
        return array;
    }
    
    /**
     * Soft keys are matched by absolute value, so either sign of the code counts. The left key
     * maps to bit 65536, the right key to 131072, and other keys go through
     * KeyState.keyCodeToMask. The bit is OR-ed into currentKeys, and the combined mask is queued
     * for paint to read.
     */
    @Override
    protected final void keyPressed(final int keyCode) {
        int n;
        if (Math.abs(keyCode) == this.leftKeyCode) {
            n = 65536;
        }
        else if (Math.abs(keyCode) == this.rightKeyCode) {
            n = 131072;
        }
        else {
            n = KeyState.keyCodeToMask(this.getGameAction(keyCode), keyCode);
        }
        KeyState.enqueueKey(KeyState.currentKeys = (n | KeyState.currentKeys));
    }
    
    /**
     * Mirrors keyPressed, but clears the key's bit from currentKeys before queuing the mask.
     */
    @Override
    protected final void keyReleased(final int keyCode) {
        int n;
        if (Math.abs(keyCode) == this.leftKeyCode) {
            n = 65536;
        }
        else if (Math.abs(keyCode) == this.rightKeyCode) {
            n = 131072;
        }
        else {
            n = KeyState.keyCodeToMask(this.getGameAction(keyCode), keyCode);
        }
        KeyState.enqueueKey(KeyState.currentKeys = (~n & KeyState.currentKeys));
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        // The font is set first so that the text measurements and the bottom bar height both use
        // the small system font.
        graphics.setFont(Font.getFont(0, 0, 8));
        switch (this.state) {
            case 0:
            {
                // Only the first state-0 paint starts a check. paint never leaves state 0 except
                // through the timeout below.
                if (!this.initialized) {
                    this.initialized = true;
                    startCheck(SmsCheckCanvas.channelInfo, false, false, new ChannelEndHandler(this));
                    break;
                }
                // After 40 seconds the check is treated as failed, and subState 1 shows the retry
                // message.
                if (isTimedOut()) {
                    this.state = 1;
                    this.subState = 1;
                    break;
                }
                break;
            }
            case 1:
            {
                // Left soft key: in subState 2 it opens the parsed link if there is one and exits
                // otherwise. In subState 1 it restarts the check; initialized is already true, so
                // the check is not started twice, and startCheck resets the countdown. Any other
                // subState exits.
                if (KeyState.isKeyPressed(65536)) {
                    if (this.subState == 2) {
                        if (SmsCheckCanvas.canOpenUrl) {
                            try {
                                LTSMS.midlet.platformRequest(this.urlParts[1]);
                                Thread.sleep(100L);
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                        else {
                            LTSMS.exit(false);
                        }
                    }
                    else if (this.subState == 1) {
                        this.state = 0;
                        startCheck(SmsCheckCanvas.channelInfo, false, false, new ChannelEndHandler(this));
                    }
                    else {
                        LTSMS.exit(false);
                    }
                    break;
                }
                if (KeyState.isKeyPressed(131072)) {
                    LTSMS.exit(false);
                    break;
                }
                break;
            }
            case 2:
            {
                // Left sends the first message on a new thread and moves to state 3. State 3 reads
                // no input, so the screen waits until sendStatus and state change elsewhere.
                if (KeyState.isKeyPressed(65536)) {
                    this.state = 3;
                    new Thread(new SmsSendThread(this)).start();
                    break;
                }
                if (KeyState.isKeyPressed(131072)) {
                    LTSMS.exit(false);
                    break;
                }
                // Key bit 16384 starts a new check with both pass-through flags set to true.
                if (KeyState.isKeyPressed(16384)) {
                    this.state = 0;
                    startCheck(SmsCheckCanvas.channelInfo, true, true, new ChannelEndHandler(this));
                    break;
                }
                break;
            }
            case 4:
            {
                switch (SmsCheckCanvas.sendStatus) {
                    case 0:
                    {
                        // When all target messages are sent, any key notifies the listener, saves
                        // "RMS_LT_SMS" and exits with true.
                        if (SmsCheckCanvas.sentCount >= SmsCheckCanvas.targetCount) {
                            if (KeyState.hasPressedKeys()) {
                                LTSMS.notifyListener(LTSMS.listener);
                                ChannelStore.saveRecord("RMS_LT_SMS", 1);
                                LTSMS.exit(true);
                            }
                            break;
                        }
                        if (KeyState.isKeyPressed(65536)) {
                            this.state = 3;
                            new Thread(new SmsSendThread(this)).start();
                            break;
                        }
                        if (KeyState.isKeyPressed(131072)) {
                            // Before the target is reached, left sends the next message and right
                            // returns to the confirm screen without resetting sentCount.
                            this.state = 2;
                        }
                        break;
                    }
                    case 2:
                    {
                        // After a failure, either soft key goes back to state 2, where left
                        // resends.
                        if (KeyState.isKeyPressed(65536) || KeyState.isKeyPressed(131072)) {
                            this.state = 2;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
        // The gradient uses last frame's bottomBarHeight because the value is recomputed below.
        drawGradientBar(graphics, 26245, 206404, 0, 25, SmsCheckCanvas.screenWidth, SmsCheckCanvas.screenHeight - 25 - SmsCheckCanvas.bottomBarHeight);
        graphics.setColor(2330801);
        graphics.fillRect(0, 0, SmsCheckCanvas.screenWidth, 25);
        // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so the logos sit in the two top corners and
        // the header lines run between them.
        graphics.drawImage(SmsCheckCanvas.logoImages[0], 0, 0, 20);
        graphics.drawImage(SmsCheckCanvas.logoImages[1], SmsCheckCanvas.screenWidth, 0, 24);
        graphics.setColor(4045015);
        graphics.drawLine(SmsCheckCanvas.logoImages[0].getWidth(), 1, SmsCheckCanvas.screenWidth - SmsCheckCanvas.logoImages[1].getWidth(), 1);
        graphics.setColor(1341853);
        graphics.drawLine(SmsCheckCanvas.logoImages[0].getWidth(), 23, SmsCheckCanvas.screenWidth - SmsCheckCanvas.logoImages[1].getWidth(), 23);
        graphics.setColor(0);
        graphics.drawLine(0, 24, SmsCheckCanvas.screenWidth, 24);
        final int[] array = { SmsCheckCanvas.screenWidth, 25 };
        SmsCheckCanvas.bottomBarHeight = graphics.getFont().getHeight() + 6;
        graphics.setColor(2330801);
        graphics.fillRect(0, SmsCheckCanvas.screenHeight - SmsCheckCanvas.bottomBarHeight, SmsCheckCanvas.screenWidth, SmsCheckCanvas.bottomBarHeight);
        graphics.setColor(4045015);
        graphics.drawRect(1, SmsCheckCanvas.screenHeight - SmsCheckCanvas.bottomBarHeight + 1, SmsCheckCanvas.screenWidth - 2, SmsCheckCanvas.bottomBarHeight - 2);
        graphics.setColor(0);
        graphics.drawRect(0, SmsCheckCanvas.screenHeight - SmsCheckCanvas.bottomBarHeight - 1, SmsCheckCanvas.screenWidth - 1, SmsCheckCanvas.bottomBarHeight);
        // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which place the two soft-key labels
        // 2 pixels above the bottom edge at either end of the bar.
        drawShadowText(graphics, "X\u00e1c nh\u1eadn", 5, SmsCheckCanvas.screenHeight - 2, 36, 16777215, false);
        drawShadowText(graphics, "Tr\u1edf v\u1ec1", SmsCheckCanvas.screenWidth - 5, SmsCheckCanvas.screenHeight - 2, 40, 16777215, false);
        // Drawn with a highlight box. Its returned bottom sets where the body text starts.
        final int[] titleBounds = drawShadowText(graphics, "G\u1eedi tin nh\u1eafn", 5, 28, 20, 11857663, true);
        final StringBuffer sb = new StringBuffer();
        if (SmsCheckCanvas.message != null) {
            sb.append(SmsCheckCanvas.message);
            sb.append("\n\n");
        }
        // The channel text is appended only from state 2 onward, once a channel has been found.
        switch (this.state) {
            case 2:
            case 3:
            case 4:
            {
                sb.append(SmsCheckCanvas.channelInfo.getText());
                sb.append("");
                break;
            }
        }
        drawWrappedText(graphics, sb.toString(), 5, titleBounds[1], SmsCheckCanvas.screenWidth - 10, SmsCheckCanvas.screenHeight - titleBounds[1] - SmsCheckCanvas.bottomBarHeight, 20, 11857663, true);
        switch (this.state) {
            case 0:
            {
                final StringBuffer sb2 = new StringBuffer();
                // The countdown shows the remaining whole seconds. For example, 12500 ms elapsed
                // gives (40000 - 12500) / 1000 = 27. A negative elapsed time, from a clock set
                // backwards, is clamped to 0.
                long n = System.currentTimeMillis() - SmsCheckCanvas.checkStartTime;
                if (SmsCheckCanvas.checkStartTime == 0L) {
                    sb2.append("\nXin \u0111\u1ee3i ki\u1ec3m tra.\n");
                }
                else {
                    if (n < 0L) {
                        n = 0L;
                    }
                    sb2.append("\n\u0110ang ki\u1ec3m tra\nXin \u0111\u1ee3i (\t");
                    sb2.append((40000L - n) / 1000L);
                    sb2.append("\t)...\n");
                }
                // Boxes start at one eighth of the width and are centred on half the height. For
                // example, width 240 gives x = 30 and a box 180 wide.
                drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, sb2.toString());
                return;
            }
            case 1:
            {
                switch (this.subState) {
                    case 1:
                    {
                        drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, "Ki\u1ec3m tra th\u1ea5t b\u1ea1i, h\u00e3y ki\u1ec3m tra k\u1ebft n\u1ed1i m\u1ea1ng r\u1ed3i nh\u1ea5n \u201cX\u00e1c nh\u1eadn \u0111\u1ec3\u201d th\u1eed l\u1ea1i");
                        return;
                    }
                    case 2:
                    {
                        String str;
                        // When the channel has no text, a fixed fallback string is used. parseLink
                        // splits it into display text and a URL. With no link, the plain text is
                        // shown and the left key exits instead.
                        if ((str = SmsCheckCanvas.channelInfo.getText()) == null) {
                            str = " ng\u00e0i kh\u1ecfe! ng\u01b0\u01a1i ch\u1ed7 \u1edf khu v\u1ef1c kh\u00f4ng c\u00e1ch n\u00e0o mua n\u00e0y h\u1ea1ng ph\u1ee5c</a>!";
                        }
                        this.urlParts = DrawingUtil.parseLink(str);
                        if (this.urlParts != null) {
                            SmsCheckCanvas.canOpenUrl = true;
                            drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, this.urlParts[0]);
                            return;
                        }
                        SmsCheckCanvas.canOpenUrl = false;
                        drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, str);
                        return;
                    }
                    case 3:
                    {
                        drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, "Ki\u1ec3m tra th\u1ea5t b\u1ea1i, h\u00e3y tho\u00e1t ra v\u00e0 cho ph\u00e9p tr\u00f2 ch\u01a1i k\u1ebft n\u1ed1i m\u1ea1ng!");
                        break;
                    }
                }
                break;
            }
            case 3:
            {
                drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, "\u0110ang g\u1eedi tin nh\u1eafn, xin \u0111\u1ee3i m\u1ed9t ch\u00fat!");
                return;
            }
            case 4:
            {
                switch (SmsCheckCanvas.sendStatus) {
                    case 0:
                    {
                        if (SmsCheckCanvas.sentCount >= SmsCheckCanvas.targetCount) {
                            drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, "G\u1eedi tin nh\u1eafn th\u00e0nh c\u00f4ng, nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c ch\u01a1i!");
                            return;
                        }
                        // Shows progress. For example, with sentCount 1 and targetCount 3 it shows
                        // 1 sent, 2 left, and 2 as the number of the next message.
                        drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, "G\u1eedi tin nh\u1eafn th\u00e0nh c\u00f4ng" + SmsCheckCanvas.sentCount + " tin, c\u00f2n " + (SmsCheckCanvas.targetCount - SmsCheckCanvas.sentCount) + " tin\nNh\u1ea5n n\u00fat\u201cX\u00e1c nh\u1eadn\u201d \u0111\u1ec3 g\u1eedi tin th\u1ee9 " + (SmsCheckCanvas.sentCount + 1) + " tin ");
                        return;
                    }
                    case 2:
                    {
                        drawMessageBox(graphics, SmsCheckCanvas.screenWidth >> 3, SmsCheckCanvas.screenHeight >> 1, "Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c tin nh\u1eafn, nh\u1ea5n \u201cX\u00e1c nh\u1eadn\u201d \u0111\u1ec3 th\u1eed l\u1ea1i!");
                        return;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Touches inside 40-pixel squares at the bottom-left and bottom-right corners are turned into
     * left and right soft-key presses. Other touches are checked against the entries in buttons.
     */
    @Override
    protected final void pointerPressed(final int n, final int n2) {
        final short[] arg = new short[4];
        arg[1] = (short)(SmsCheckCanvas.screenHeight - 40);
        arg[2] = 40;
        arg[3] = SmsCheckCanvas.screenHeight;
        if (DrawingUtil.isPointInRect(n, n2, arg)) {
            this.keyPressed(this.leftKeyCode);
        }
        else if (DrawingUtil.isPointInRect(n, n2, new short[] { (short)(SmsCheckCanvas.screenWidth - 40), (short)(SmsCheckCanvas.screenHeight - 40), SmsCheckCanvas.screenWidth, SmsCheckCanvas.screenHeight })) {
            this.keyPressed(this.rightKeyCode);
        }
        else {
            final Enumeration keys = this.buttons.keys();
            while (keys.hasMoreElements()) {
                if (DrawingUtil.isPointInRect(n, n2, ((HitArea) this.buttons.get(keys.nextElement())).getBounds())) {
                    break;
                }
            }
        }
    }
    
    /**
     * Mirrors pointerPressed for releases, so a tap both sets and clears the soft-key bit.
     */
    @Override
    protected final void pointerReleased(final int n, final int n2) {
        final short[] arg = new short[4];
        arg[1] = (short)(SmsCheckCanvas.screenHeight - 40);
        arg[2] = 40;
        arg[3] = SmsCheckCanvas.screenHeight;
        if (DrawingUtil.isPointInRect(n, n2, arg)) {
            this.keyReleased(this.leftKeyCode);
        }
        else if (DrawingUtil.isPointInRect(n, n2, new short[] { (short)(SmsCheckCanvas.screenWidth - 40), (short)(SmsCheckCanvas.screenHeight - 40), SmsCheckCanvas.screenWidth, SmsCheckCanvas.screenHeight })) {
            this.keyReleased(this.rightKeyCode);
        }
    }
    
    /**
     * Updates the shared size used by later paints. The gradient tile keeps the height it was
     * first built with.
     */
    @Override
    protected final void sizeChanged(final int width, final int height) {
        super.sizeChanged(width, height);
        SmsCheckCanvas.screenWidth = (short)width;
        SmsCheckCanvas.screenHeight = (short)height;
    }
}
