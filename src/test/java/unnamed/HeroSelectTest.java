package unnamed;

import static org.junit.Assert.*;

import com.garsario.channel.TestEmulator;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * New game, continue and hero select in the running game (MicroEmulator, RMS in memory).
 */
public class HeroSelectTest
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    @Before
    public void setUp() throws Exception
    {
        startAtMenu();
    }

    @After
    public void tearDown() throws Exception
    {
        startAtMenu();
    }

    /** The running game on the main menu's list, cursor on "Bắt đầu chơi", no saves, no unlocks. */
    static void startAtMenu() throws Exception
    {
        TestEmulator.start("unnamed.CMIDlet");
        toMenu();
        clearProgress();
    }

    /** Back to the main menu's list from wherever the game is, as the game's own thread does it. */
    static void toMenu() throws Exception
    {
        // page 30's confirm leads to the main menu (the game's own thread makes the change);
        // hero select's back key opens it
        Game.dialogShown = false;
        MainMenu.resume();

        if (Game.state == 20)
        {
            press(BACK);
        }
        else
        {
            PlayerStats.open(30);
            Game.state = 17;
        }

        assertTrue(TestEmulator.waitFor(() -> Game.state == 17 && PlayerStats.dialogStep >= 0));
        press(FIRE);
        // key 0 skips the intro, then any key leaves the title for the list, which slides in
        for (int i = 0; i < 100 && !(Game.state == 0 && MainMenu.menuReady && !(Boolean) field("entriesSlidingIn")); i++)
        {
            press('0');
        }

        assertEquals(0, Game.state);
    }

    /** No saves, no unlocks, the slot code and the channel prompt as shipped. */
    private static void clearProgress()
    {
        String[] stores = {SaveData.groupKey, SaveData.mainGroup, SaveData.altGroup, SaveData.roleStore};

        for (String store : stores)
        {
            try
            {
                RecordStore.deleteRecordStore(store);
            }
            catch (Exception e)
            {
                // not there yet
            }
        }

        java.util.Arrays.fill(GameState.progressFlags, false);
        java.util.Arrays.fill(SaveData.heroUnlocks, false);
        java.util.Arrays.fill(Game.unlocked, false);
        GameState.unlockFlags[9] = false;
        Game.slotNames[Game.selectedSlot] = "00";
        PlayerStats.hasMessage = false;
        // the channel prompt (purchase module) dismissed
        MainMenu.channelState = 2;
        MainMenu.needChannelInit = false;
        KeyState.reset();
    }

    static void press(int... keys) throws InterruptedException
    {
        for (int key : keys)
        {
            TestEmulator.press(key);
            Thread.sleep(150);
        }
    }

    static Object field(String name) throws Exception
    {
        Field f = MainMenu.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static boolean playing()
    {
        return (Game.state == 4 || Game.state == 8) && Game.player != null;
    }

    /** Start, the first slot, hero select. */
    static void newGame() throws Exception
    {
        press(FIRE);
        assertTrue(TestEmulator.waitFor(() -> screen() == 1));
        press(FIRE);
        assertTrue(TestEmulator.waitFor(() -> Game.state == 20));
    }

    static int screen()
    {
        try
        {
            return ((Byte) field("screenState")).intValue();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void newGameReachesHeroSelectAndTheTrialHeroPlays() throws Exception
    {
        newGame();
        assertEquals(1, SaveData.slot);
        assertEquals(0, MainMenu.confirmStage);
        press(FIRE);
        assertTrue(TestEmulator.waitFor(HeroSelectTest::playing));
        assertEquals(1, Game.heroIndex);
        assertEquals(Config.heroIds[0], Game.player.attrs[6]);
    }

    @Test
    public void aLockedHeroRefusesWithItsMessage() throws Exception
    {
        newGame();
        press(RIGHT, FIRE);
        assertTrue(TestEmulator.waitFor(() -> PlayerStats.hasMessage));
        assertEquals("Cửa ải chơi thử chưa hoàn thành!", PlayerStats.message);
        assertEquals(20, Game.state);
        // with the slot unlocked the prompt offers purchase point 9; its back closes it
        press(FIRE);
        Game.unlocked[0] = true;
        press(FIRE);
        assertTrue(TestEmulator.waitFor(() -> {
            try
            {
                return (Boolean) field("unlockPrompt");
            }
            catch (Exception e)
            {
                return false;
            }
        }));
        press(BACK);
        assertFalse((Boolean) field("unlockPrompt"));
        assertEquals(20, Game.state);
        assertFalse(Game.dialogShown);
    }

    @Test
    public void unlockRuleNeedsTheSlotUnlockedAndAFlag() throws Exception
    {
        newGame();
        // a bought hero (progressFlags) still waits for the trial in a slot not unlocked
        GameState.progressFlags[1] = true;
        press(RIGHT, FIRE);
        assertTrue(TestEmulator.waitFor(() -> PlayerStats.hasMessage));
        press(FIRE);
        Game.unlocked[0] = true;
        GameState.progressFlags[1] = false;
        SaveData.heroUnlocks[1] = true;
        press(FIRE);
        assertTrue(TestEmulator.waitFor(HeroSelectTest::playing));
        assertEquals(2, Game.heroIndex);
    }

    @Test
    public void heroCyclingWrapsBothWays() throws Exception
    {
        newGame();
        press(LEFT);
        assertEquals((short) (Config.heroInfo.length - 1), field("selectedHero"));
        press(RIGHT);
        assertEquals((short) 0, field("selectedHero"));
        press('4');
        assertEquals((short) (Config.heroInfo.length - 1), field("selectedHero"));
    }

    @Test
    public void continueLoadsWhatAnEarlierRunSaved() throws Exception
    {
        // an earlier run: hero 1 at level 7 with 12 kills, saved in slot 2
        SaveData.slot = 2;
        PlayerStats.slotCode = 2;
        Game.heroIndex = 1;
        Game.killCount = 12;
        Game.gold = 300;
        Game.player = new Player2();
        Game.player.resetState();
        Game.player.stats[0] = 7;
        // what he bought, learnt and found: ten skill points, one spent on a skill, five potions
        Game.player.addPoints(10);
        assertTrue(Game.player.skills[0].purchaseLevel());
        short points = Game.player.stats[11];
        Game.player.grantItems(ActionItem.create((short) 1, (short) 30), 5, false);
        PlayerStats.saveGame();
        // the MIDlet started again on the same device (its record stores stay), with nothing of
        // that run in memory
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        TestEmulator.stop();
        TestEmulator.start("unnamed.CMIDlet");
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
        SaveData.slot = 1;
        Game.player = null;
        Game.killCount = 0;
        Game.gold = 0;
        SaveData.dataEntries[1].present = false;
        SaveData.dataEntries[1].ranks[0] = 0;
        toMenu();
        press(DOWN, FIRE);
        assertTrue(TestEmulator.waitFor(() -> screen() == 3));
        press(FIRE);
        assertEquals("Hồ sơ trống!", PlayerStats.message);
        press(FIRE, DOWN, FIRE);
        assertTrue(TestEmulator.waitFor(() -> Game.state == 20));
        assertEquals(2, SaveData.slot);
        assertTrue(((String) field("detailText")).contains("Cấp bậc:7"));
        press(FIRE);
        assertTrue(TestEmulator.waitFor(HeroSelectTest::playing));
        assertEquals(7, Game.player.stats[0]);
        assertEquals(12, Game.killCount);
        assertEquals(300, Game.gold);
        assertEquals(points, Game.player.stats[11]);
        assertTrue(Game.player.skills[0].isUnlocked());
        assertEquals(5, Game.player.countOwned(ActionItem.create((short) 1, (short) 30)));
    }

    @Test
    public void theSameHeroStartsTheNextStageWithWhatHeLearnt() throws Exception
    {
        newGame();
        press(FIRE);
        assertTrue(TestEmulator.waitFor(HeroSelectTest::playing));
        Game.player.stats[11] = 1;
        assertTrue(Game.player.skills[0].purchaseLevel());
        // the stage cleared (its save, then hero select), the same hero again
        Game.finishStage(1);
        assertTrue(TestEmulator.waitFor(() -> Game.state == 20));
        press(FIRE);
        assertTrue(TestEmulator.waitFor(HeroSelectTest::playing));
        assertTrue(Game.player.skills[0].isUnlocked());
    }

    @Test
    public void checkSlotOfAMissingRecordIsFalse()
    {
        assertFalse(SaveData.checkSlot(SaveData.mainGroup, 3));
        assertFalse(SaveData.checkSlot(SaveData.altGroup, 1));
        assertFalse(SaveData.checkSlot("RMS_SJL_ROL_SG", 9));
    }
}
