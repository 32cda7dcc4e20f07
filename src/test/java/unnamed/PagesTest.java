package unnamed;

import static org.junit.Assert.*;
import static unnamed.HeroSelectTest.*;

import com.garsario.channel.TestEmulator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Screen 17 pages in the running game: their openers, their keys and where they lead.
 */
public class PagesTest
{
    @Before
    public void setUp() throws Exception
    {
        startAtMenu();
        newGame();
    }

    @After
    public void tearDown() throws Exception
    {
        startAtMenu();
    }

    private static void play() throws Exception
    {
        press(FIRE);
        // the hero walks in (state 8) before the fight (4)
        for (int i = 0; i < 3 && !fighting(); i++)
        {
            TestEmulator.waitFor(PagesTest::fighting);
        }

        assertTrue(fighting());
    }

    private static boolean fighting()
    {
        return Game.state == 4 && Game.player != null && GameEntity.pendingMoves <= 0 && !KeyState.active;
    }

    private static boolean onPage(int page)
    {
        return Game.state == 17 && PlayerStats.page == page;
    }

    @Test
    public void dyingOpensTheRevivePageAndDecliningEndsThePlay() throws Exception
    {
        play();
        Game.player.takeDamage(Game.player, Game.player.stats[2] + 100);
        assertTrue(TestEmulator.waitFor(() -> onPage(34) && PlayerStats.dialogStep >= 0));
        // the revive offer is purchase point 7; backing out of it is declining
        press(FIRE);
        assertTrue(TestEmulator.waitFor(() -> Game.dialogShown && GameState.currentState == 7));
        press(BACK);
        assertTrue(TestEmulator.waitFor(() -> onPage(29) && !Game.dialogShown));
        // the game-over page keeps the hero and leaves for the main menu
        press(BACK);
        assertTrue(TestEmulator.waitFor(() -> Game.state == 0));
        assertTrue(SaveData.checkSlot(SaveData.mainGroup, 1));
    }

    @Test
    public void theLevelCapOpensItsPageOnceAndItsLiftLeadsToPageFour() throws Exception
    {
        play();
        Player2 hero = Game.player;
        hero.stats[0] = Player2.powerLimit;
        GameState.progressFlags[5] = false;
        GameState.unlockFlags[8] = false;
        hero.gainProgress(hero.goal);
        assertTrue(onPage(28));
        // the key held from play is dropped on the page's first frame
        assertTrue(TestEmulator.waitFor(() -> PlayerStats.dialogStep >= 0));
        // the lift is purchase point 8; declined, page 4 follows (GameState.finishState)
        press(FIRE);
        assertTrue(TestEmulator.waitFor(() -> Game.dialogShown && GameState.currentState == 8));
        press(BACK);
        assertTrue(TestEmulator.waitFor(() -> onPage(4) && !Game.dialogShown));
        press(BACK);
        assertTrue(TestEmulator.waitFor(() -> Game.state == 4));
        hero.gainProgress(hero.goal);
        assertEquals(4, Game.state);
    }

    @Test
    public void heroSelectBackOpensPageByTheSlotCode() throws Exception
    {
        press(BACK);
        assertTrue(TestEmulator.waitFor(() -> onPage(30)));
        press(BACK);
        assertTrue(TestEmulator.waitFor(() -> Game.state == 20));
        Game.slotNames[Game.selectedSlot] = "AB";
        press(BACK);
        assertTrue(TestEmulator.waitFor(() -> onPage(31)));
        press(FIRE);
        assertTrue(TestEmulator.waitFor(() -> Game.state == 0));
    }
}
