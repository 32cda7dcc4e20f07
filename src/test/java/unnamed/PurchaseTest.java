package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import channelserver.ChannelServer;
import com.garsario.channel.TestEmulator;
import com.sun.net.httpserver.HttpServer;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class PurchaseTest {
    private HttpServer server;

    // A fresh game on its intro screen, the dialog opens over it
    @BeforeClass
    public static void startGame() throws Exception {
        TestEmulator.stop();
        Game.state = Game.INTRO;
        Game.instance = null;
        TestEmulator.start("unnamed.CMIDlet");
        assertTrue(TestEmulator.waitFor(() -> Game.instance != null && GameState.texts != null));
    }

    @Before
    public void setUp() throws Exception {
        server = ChannelServer.start(TestEmulator.port);
        Connection.succeedSends(false);
        Game.dialogShown = false;
        Game.heroIndex = 2;
        GameState.progressFlags[1] = false;
        GameState.unlockFlags[3] = false;
        GameState.unlockFlags[9] = false;
    }

    // Stops the game and takes back what the purchases left: the hero select screen and the unlocks
    @AfterClass
    public static void stopGame() throws InterruptedException {
        TestEmulator.stop();
        Game.setState(Game.INTRO);
        Game.player = null;
        GameState.progressFlags[1] = false;
        GameState.unlockFlags[3] = false;
        GameState.unlockFlags[9] = false;
        ChannelSettings.closed = false;
    }

    @After
    public void tearDown() {
        server.stop(0);
        Connection.succeedSends(false);
    }

    // Opens the dialog of the point, confirms it, and waits for the channel check to end ready
    private static void startPurchase(int point) throws InterruptedException {
        GameState.changeState((byte) point, GameState.enabledFlags[point]);
        assertTrue(Game.dialogShown);
        TestEmulator.press(-6);
        assertTrue(TestEmulator.waitFor(() -> TestEmulator.smsState() == 2));
        assertTrue(TestEmulator.screenText().contains("Kênh 3001"));
    }

    // Waits for the SMS screens to give the display back, then takes the dialog's right soft key
    private static void finish() throws InterruptedException {
        assertTrue(TestEmulator.waitFor(() -> Display.getDisplay(CMIDlet.instance).getCurrent() == Game.instance
                && !GameState.pausedFlag));
        TestEmulator.press(-7);
        assertTrue(TestEmulator.waitFor(() -> !Game.dialogShown));
        // the frame that closed the dialog ends by clearing the key code: let it end
        final long frame = Game.frameCounter;
        assertTrue(TestEmulator.waitFor(() -> Game.frameCounter > frame + 1));
    }

    @Test
    public void unpaidPurchaseGrantsNothing() throws Exception {
        startPurchase(9);
        TestEmulator.press(-6);
        assertTrue(TestEmulator.waitFor(() -> TestEmulator.smsState() == 4 && TestEmulator.sendStatus() == 2));
        assertTrue(TestEmulator.screenText().contains("Không gửi được tin nhắn"));
        TestEmulator.press(-7);
        TestEmulator.press(-7);
        finish();
        assertFalse(GameState.progressFlags[1]);
        assertFalse(GameState.unlockFlags[9]);
        assertTrue(Connection.sentMessages().isEmpty());
    }

    // With the SMS stand-in set to succeed: sends every message of the point, then takes the reward
    private static void buyPaid(int point) throws InterruptedException {
        Connection.succeedSends(true);
        startPurchase(point);
        for (int sent = 1; sent <= GameState.prices[point]; sent++) {
            final int count = sent;
            assertFalse(GameState.unlockFlags[point]);
            TestEmulator.press(-6);
            assertTrue(TestEmulator.waitFor(() -> Connection.sentMessages().size() == count
                    && TestEmulator.smsState() == 4));
        }
        TestEmulator.press(-6);
        finish();
        assertEquals(GameState.prices[point], Connection.sentMessages().size());
        assertTrue(GameState.unlockFlags[point]);
    }

    @Test
    public void paidHeroPurchaseSendsEveryMessageAndUnlocksTheHero() throws Exception {
        buyPaid(9);
        assertTrue(GameState.progressFlags[1]);
    }

    @Test
    public void paidItemPurchaseGivesFiveItems() throws Exception {
        Game.player = new Player2();
        ActionItem item = ActionItem.create((short) 1, (short) 30);
        int before = Game.player.countOwned(item);
        buyPaid(3);
        assertEquals(before + 5, Game.player.countOwned(item));
    }
}
