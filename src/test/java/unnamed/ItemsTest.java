/*
 * Tests the hero's items on a bare Player2, called directly with no game loop: turret drops picked
 * up into the inventory, stacking by id, potions used by hand or on their own, worn gear and its
 * refusals, the drawn weapon, pets and gold. setUp resets the static state that Game, EntityList,
 * KeyState and Player2 share. That state outlives each test, so every test relies on it running
 * first. Each test starts with an empty inventory and the hero at 100,100 in entity slot 0.
 * fireKeyFrame is how a pickup gets collected: it queues a key, lets KeyState take it in, then
 * runs one hero frame.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ItemsTest
{
    private Player2 hero;

    @Before
    public void setUp()
    {
        Game.heroIndex = 1;
        SaveData.slot = 1;
        Game.region = 0;
        Game.gold = 0;
        // Fresh 48-slot arrays, so cheats and entities left by an earlier test cannot reach this
        // one.
        Game.cheats = new short[48];
        Game.entities = new GameEntity[48];
        Game.enemyCount = 0;
        // These vectors are static and shared, so without clearing, the size and lastElement
        // checks below would count leftovers.
        Game.floatingTexts.removeAllElements();
        EntityList.pickups.removeAllElements();
        EntityList.spawned.removeAllElements();
        GameEntity.frozen = false;
        Player2.resetBonusStats();
        Player2.cooldown = -1;
        KeyState.active = false;
        KeyState.reset();
        hero = new Player2();
        Game.player = hero;
        hero.resetState();
        // attrs[1] is the entity's slot in Game.entities; the pet test checks that
        // entities[pet.attrs[1]] is the pet. So 0 matches the hero being placed in slot 0 below.
        hero.attrs[1] = 0;
        // PlayTest clears flags 16 and 8 to keep entities out of play, so setting both puts the
        // hero in play.
        hero.setFlag(16);
        hero.setFlag(8);
        hero.setPosition((short) 100, (short) 100);
        Game.entities[0] = hero;
    }

    private void fireKeyFrame()
    {
        // The key is queued as a mask, and update moves it into the key state that the hero's
        // updateFrame reads. Only after that frame does the pickup under the hero leave
        // EntityList.pickups.
        KeyState.enqueue(KeyState.keyToMask(5));
        KeyState.update();
        hero.updateFrame();
    }

    @Test
    public void brokenTurretDropIsPickedUpIntoInventory()
    {
        // The kind-3 template's slot number becomes Projectile.templateId, which the turret uses;
        // it must be set before the turret is spawned.
        GameEntity template = Game.spawnEntity(new short[] { 3 }, true);
        template.resetState();
        Projectile.templateId = template.attrs[1];
        short[] row = new short[28];
        row[0] = 2;
        row[15] = 10;
        row[17] = row[21] = -1;
        row[19] = 1;
        row[20] = 100;
        // The cast relies on spawnEntity building a TurretUnit from a row whose first value is 2.
        TurretUnit turret = (TurretUnit) Game.spawnEntity(row, true);
        turret.resetState();
        turret.setPosition((short) 110, (short) 100);
        // Zero HP and state 6, then one frame, breaks the turret. Flag 8192 is the one PlayTest's
        // count treats as gone.
        turret.stats[2] = 0;
        turret.changeState((short) 6);
        turret.updateFrame();
        assertTrue(turret.hasFlag(8192));

        // updateSpawned moves the turret's drop into the pickups list; the hero at 100,100 is 10
        // px from it.
        EntityList.updateSpawned();
        assertEquals(1, EntityList.pickups.size());
        fireKeyFrame();

        assertEquals(0, EntityList.pickups.size());
        // The inventory is keyed by the item id as a string, and data[2] holds the count. The last
        // floating text shows the item's label.
        ActionItem got = (ActionItem) hero.inventory.get("1");
        assertEquals(1, got.data[2]);
        assertEquals(got.getLabel(), ((FloatingText) Game.floatingTexts.lastElement()).text);
    }

    @Test
    public void sameKindStacksUnderOneKey()
    {
        // Two items of id 4 by grantItems and one by obtainItem share the key "4", while five of
        // id 30 sit under their own key. That gives two keys, with 3 owned of id 4.
        hero.grantItems(ActionItem.create((short) 1, (short) 4), 2, false);
        hero.obtainItem(ActionItem.create((short) 1, (short) 4), true);
        hero.grantItems(ActionItem.create((short) 1, (short) 30), 5, false);

        assertEquals(2, hero.inventory.size());
        assertEquals(3, hero.countOwned(ActionItem.create((short) 1, (short) 4)));
        // Consuming all three removes the key itself, not just its count.
        assertTrue(hero.consumeById(4, 3));
        assertNull(hero.inventory.get("4"));
    }

    @Test
    public void potionIsUsedByItselfBelowHalfHp()
    {
        hero.grantItems(ActionItem.create((short) 1, (short) 0), 1, false);
        short max = hero.stats[3];
        // HP one below half. For example, with max 200, HP is 99, and the frame drinks the potion
        // on its own, giving min(200, 99 + heal).
        hero.stats[2] = (short) (max / 2 - 1);
        hero.updateFrame();

        assertEquals(Math.min(max, max / 2 - 1 + SkillTables.itemTable[0][2]), hero.stats[2]);
        assertTrue(hero.inventory.isEmpty());
    }

    @Test
    public void useItemRefusesWhatItCannotDoAndKeepsTheItem()
    {
        ActionItem potion = ActionItem.create((short) 1, (short) 0);
        // useItem returns an index into skillMessages. The first refusal is for an item not owned;
        // then a potion at full HP and a drink at full stamina are refused. Refused items stay, so
        // two keys remain.
        assertEquals("Không có vật phẩm này!", Player2.skillMessages[hero.useItem(potion)]);
        hero.grantItems(potion, 1, false);
        assertEquals("Điểm sinh mạng đầy!", Player2.skillMessages[hero.useItem(potion)]);
        ActionItem drink = ActionItem.create((short) 1, (short) 4);
        hero.grantItems(drink, 1, false);
        assertEquals("Thể lực đầy!", Player2.skillMessages[hero.useItem(drink)]);
        assertEquals(2, hero.inventory.size());

        short maxHp = hero.stats[3];
        ActionItem pill = ActionItem.create((short) 1, (short) 10);
        hero.grantItems(pill, 1, false);
        // 0 means used; this item raises max HP (stats[3]) by column 3 of its table row.
        assertEquals(0, hero.useItem(pill));
        assertEquals(maxHp + SkillTables.itemTable[10][3], hero.stats[3]);
    }

    @Test
    public void gearIsWornRaisesStatsAndEachRefusalHasItsMessage()
    {
        short attack = hero.stats[6];
        ActionItem sword = ActionItem.create((short) 2, (short) 0);
        // equipItem returns an index into equipMessages, and 0 means worn. stats[6] is attack and
        // stats[22] the worn weapon's id. Wearing it again, a level too low, and gear of another
        // hero each have their own message.
        hero.equipNewItem(sword, true);
        assertEquals(0, hero.equipItem(sword));
        assertTrue(hero.stats[6] > attack);
        assertEquals(sword.getId(), hero.stats[22]);
        assertEquals(SkillTables.gearTable[0][10], hero.getEquippedStats(sword)[4]);
        assertEquals("Trang bị này đã sử dụng", Player2.equipMessages[hero.equipItem(sword)]);

        ActionItem spear = ActionItem.create((short) 2, (short) 5);
        hero.equipNewItem(spear, false);
        assertEquals("Cấp bậc không đủ", Player2.equipMessages[hero.equipItem(spear)]);
        ActionItem blade = ActionItem.create((short) 2, (short) 6);
        hero.equipNewItem(blade, false);
        assertEquals("Trang bị này của võ tướng khác", Player2.equipMessages[hero.equipItem(blade)]);
        // Refused gear replaces nothing, and the sword is still owned once.
        assertEquals(sword.getId(), hero.stats[22]);
        assertEquals(1, hero.countOwned(ActionItem.create((short) 2, (short) 0)));
    }

    @Test
    public void theWornWeaponIsDrawnWithTheHero()
    {
        final int[] colors = new int[2];
        // The Graphics records the colour of the last fillRect. drawRegion does nothing, so only
        // filled rectangles leave a trace.
        javax.microedition.lcdui.Graphics g = new javax.microedition.lcdui.Graphics()
        {
            public void setColor(int color)
            {
                colors[0] = color;
            }

            public void fillRect(int x, int y, int w, int h)
            {
                colors[1] = colors[0];
            }

            public void drawRegion(javax.microedition.lcdui.Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
            {
            }
        };
        SpriteAnim anim = SpriteAnim.load(hero.attrs[6]);
        ActionItem sword = ActionItem.create((short) 2, (short) 0);
        hero.equipNewItem(sword, true);
        hero.equipItem(sword);
        // The sword is worn, so the hero's spriteParts carry the weapon into the animation's draw.
        anim.draw(g, 0, 0, 100, 100, false, hero.spriteParts);
        // the sword's code 1000 puts image 1 in part 1, the last part drawn
        assertEquals(0xC08040, colors[1]);
    }

    @Test
    public void petIsSummonedFollowsAndIsFed()
    {
        // Item 46, granted with true, adds a summon under the key "8".
        hero.grantItems(ActionItem.create((short) 1, (short) 46), 1, true);
        assertEquals(1, hero.summons.size());
        EntityList pet = (EntityList) hero.summons.get("8");
        // setPet attaches the pet and puts it in Game.entities at its own slot.
        assertTrue(hero.setPet(pet));
        assertTrue(pet.attached);
        assertSame(pet, Game.entities[pet.attrs[1]]);

        pet.stats[2] = 100;
        hero.grantItems(ActionItem.create((short) 1, (short) 47), 1, false);
        // Item 47 feeds the pet, raising its stats[2] by the table amount, e.g. 100 + amount.
        assertEquals(0, hero.useItem(ActionItem.create((short) 1, (short) 47)));
        assertEquals(100 + SkillTables.itemTable[47][2], pet.stats[2]);

        for (int i = 0; i < 6; i++)
        {
            hero.grantItems(ActionItem.create((short) 1, (short) 46), 1, true);
        }
        // Seven grants of item 46 leave six summons in all. After them, ten of item 47 are owned.
        assertEquals(6, hero.summons.size());
        assertEquals(10, hero.countOwned(ActionItem.create((short) 1, (short) 47)));
    }

    @Test
    public void goldSaturatesAtItsCap()
    {
        hero.addGold(30000);
        hero.addGold(10000);
        // 30000 + 10000 = 40000 passes the short maximum, so stats[10] stays at 32767. displayGold
        // and Game.gold keep the full 40000.
        assertEquals(32767, hero.stats[10]);
        assertEquals(40000, hero.displayGold);
        assertEquals(40000, Game.gold);
    }
}
