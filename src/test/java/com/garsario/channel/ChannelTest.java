/*
 * Tests the channel check behind the purchase flow against local servers on the port that
 * TestEmulator writes into the MIDlet's properties as both the channel URL and the gateway. Every
 * test gets the running emulated MIDlet in LTSMS.midlet and the same SMS settings, and tearDown
 * stops whichever server the test left in the server field. The tests cover the purchase screen's
 * retry and no-channel states, the codes ChannelFetchTask reports, how ChannelStore keeps channel
 * and SMS records, what HttpFetcher sends through the gateway, and how DrawingUtil parses and
 * draws link markup.
 */
package com.garsario.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import channelserver.ChannelServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class ChannelTest {
    /**
     * Set by serve() or ChannelServer.start; a test that stops it itself must null it, or tearDown
     * stops it a second time.
     */
    private HttpServer server;
    /**
     * Read on each request, so a test can change the next answer without restarting the server.
     */
    private String answer;
    /**
     * The request path with its query, a space, then the X-Online-Host header. It is written on
     * the server's thread.
     */
    private String lastRequest;

    @Before
    public void setUp() throws Exception {
        // TestEmulator.start returns the same MIDlet while its game loop still ticks, so calling
        // it before every test costs little.
        LTSMS.midlet = TestEmulator.start("unnamed.CMIDlet");
        // tearDown applies the same values again, so later tests start from these settings.
        LTSMS.initSMSInfo("1001", "2001", "3001", 6, 7);
    }

    @AfterClass
    public static void stopGame() throws InterruptedException {
        TestEmulator.stop();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        LTSMS.initSMSInfo("1001", "2001", "3001", 6, 7);
    }

    // A server at the settings' address answering `answer` and noting what it was asked
    private void serve() throws Exception {
        // Backlog 0 lets the system pick one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestEmulator.port), 0);
        server.createContext("/", exchange -> {
            lastRequest = exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Online-Host");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body at all, where 0 would mean a chunked body, so an empty
            // answer reaches the client as an empty response.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private byte fetch(String body) throws Exception {
        answer = body;
        // An array so the listener lambda can write to it; -1 remains if the listener is never
        // called.
        final byte[] result = {-1};
        // run() is called on the test thread, not started as a thread, and the code is read as
        // soon as it returns.
        new ChannelFetchTask(new ChannelInfo(), false, false, false, code -> result[0] = code).run();
        return result[0];
    }

    @Test
    public void channelCheckFailsOnDownServerAndOnAnswerWithoutChannel() throws Exception {
        final boolean[] paid = {true};
        // pay blocks until the screen closes, so it runs on its own thread. paid starts true, so
        // the final assertion fails if pay has not returned by the join.
        Thread purchase = new Thread(() -> paid[0] = LTSMS.pay("Mua thử"));
        purchase.start();
        // nothing listens: the check fails and offers a retry
        assertTrue(TestEmulator.waitFor(() -> TestEmulator.smsState() == 1));
        assertTrue(TestEmulator.screenText().contains("nhấn “Xác nhận để” thử lại"));
        // the channel server answers, but not with a usable channel for this id
        server = ChannelServer.start(TestEmulator.port);
        LTSMS.channelId = "none";
        TestEmulator.press(-6);
        // The state was already 1 before the retry; only the status "0" shows that the new answer
        // has been handled.
        assertTrue(TestEmulator.waitFor(() -> "0".equals(SmsCheckCanvas.channelInfo.getStatus()) && TestEmulator.smsState() == 1));
        assertTrue(TestEmulator.screenText().contains("Không có kênh thanh toán"));
        // This key leaves the retry screen; join waits at most ten seconds for pay to return.
        TestEmulator.press(-7);
        purchase.join(10000);
        assertFalse(paid[0]);
    }

    @Test
    public void fetchTaskResultCodes() throws Exception {
        // Nothing listens yet, so the body is never read and the check fails on the network.
        assertEquals(GetChannelListener.GET_CHANNEL_FAIL_NETWORK, fetch("status=1\nchannelId=7"));
        serve();
        assertEquals(GetChannelListener.GET_CHANNEL_SUCC, fetch("status=3\nchannelId=7\nnumber=97\ncontent=x"));
        // A channelId of 0 counts as a network failure even with status 1.
        assertEquals(GetChannelListener.GET_CHANNEL_FAIL_NETWORK, fetch("status=1\nchannelId=0"));
        assertEquals(GetChannelListener.GET_CHANNEL_FAIL_NONE_CHANNEL, fetch("status=2\nchannelId=7"));
        // Empty answer: no body, as serve() sends it, so it counts as a network failure.
        assertEquals(GetChannelListener.GET_CHANNEL_FAIL_NETWORK, fetch(""));
        // Frees the port for the raw socket below; the null keeps tearDown from stopping it again.
        server.stop(0);
        server = null;

        // an answer that ends before its Content-Length is a failed check
        try (ServerSocket socket = new ServerSocket(TestEmulator.port, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // The whole request header, up to its blank line, is read before answering.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Content-Length promises 100 bytes, but fewer follow before
                    // try-with-resources closes the socket, so the client meets end of stream
                    // early.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nstatus=1\nchannelId=7\n"
                            .getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            peer.start();
            // No HttpServer runs here, so the null answer is never used; the peer's bytes are the
            // response.
            assertEquals(GetChannelListener.GET_CHANNEL_FAIL_NETWORK, fetch(null));
            peer.join();
        }
    }

    @Test
    public void storedRecordsSurviveRestart() throws Exception {
        ChannelInfo channel = new ChannelInfo();
        channel.setStatus("1");
        channel.setChannelId(7);
        channel.setNumber("97");
        ChannelStore.setChannel(channel);
        LTSMS.smsRecords.put("97", "2");
        ChannelStore.saveRecord("RMS_LT_SMS", 1);
        // A fresh, empty table, so the assertions below can only pass if loadRecord restores it.
        LTSMS.smsRecords = new Hashtable<String, String>();

        assertTrue(ChannelStore.loadRecord("RMS_LT_SMS", 1));
        assertEquals("2", LTSMS.smsRecords.get("97"));
        ChannelInfo stored = ChannelStore.getChannel();
        // A different object: the values checked next came from the stored record, not from the
        // reference set above.
        assertTrue(stored != channel);
        assertEquals(7, stored.getChannelId());
        assertEquals("97", stored.getNumber());
        assertFalse(LTSMS.isNeedInitChannel());
    }

    @Test
    public void proxiedRequestGoesToTheGatewaySetting() throws Exception {
        serve();
        answer = "ok";
        byte[] body = new HttpFetcher("http://channel.example/channel", true, true, "cpId=1001").fetch();
        assertEquals("ok", new String(body, StandardCharsets.UTF_8));
        assertEquals("/channel?cpId=1001 channel.example:80", lastRequest);
    }

    @Test
    public void parseLink() {
        // The result is the text with the link's words between \r\b and \b\r, then the href, then
        // the link's words.
        assertArrayEquals(new String[]{"Xem \r\btại đây\b\r nhé", "http://x/y", "tại đây"},
                DrawingUtil.parseLink("Xem <a href=\"http://x/y\">tại đây</a> nhé"));
        assertEquals("\r\bA\b\r", DrawingUtil.parseLink("<a href=\"u\">A</a>")[0]);
        assertNull(DrawingUtil.parseLink("không có liên kết"));
        // A link with no closing tag gives null, just like text with no link.
        assertNull(DrawingUtil.parseLink("<a href=\"u\">A"));

        // the link alone is red and underlined, the count between tabs green; no letter is lost
        StringBuilder drawn = new StringBuilder();
        J2SEMutableImage image = new J2SEMutableImage(320, 240);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 320, 240);
        // Records every coloured character with ! for red, + for green and _ for underlined; black
        // copies (colour 0) are left out.
        DrawingUtil.drawText(new J2SEDisplayGraphics(awt, image) {
            public void drawChar(char c, int x, int y, int anchor) {
                if (getColor() != 0) {
                    drawn.append(c).append(getColor() == 0xFF0000 ? "!" : getColor() == 0x00FF00 ? "+" : "")
                            .append(getFont().getStyle() == Font.STYLE_UNDERLINED ? "_" : "");
                }
            }
        }, DrawingUtil.parseLink("a <a href=\"u\">bc</a> d (\t12\t)")[0], 0, 0, 320, 240, 20, 11857663, false);
        // Trace: "bc" comes out red and underlined, "12" comes out green with its tabs gone, and
        // the plain letters carry no mark.
        assertEquals("a b!_c!_ d (1+2+)", drawn.toString());
    }
}
