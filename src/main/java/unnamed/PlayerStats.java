/*
 * Drives the save-slot list and the screen-17 pages from shared statics: open() picks a page,
 * update() reads keys once a frame and paint() draws the same state. A pending message takes every
 * key until it is dismissed, and a newly opened page ignores keys for its first frame. Slot
 * choices set SaveData.slot and slotCode before any SaveData load or save, because those read and
 * write arrays indexed by the current slot. Leaving a page or the slot list resets KeyState so the
 * confirming key does not act again in the next state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two screens. Inside the main menu (screens 1 and 3) it lists the save slots: mode 0 starts a new
 * game in the chosen slot, mode 1 continues one; both lead to hero select. On screen 17 it shows
 * the page that open(n) chose: 34 the hero died (offers the revive, purchase point 7), 29 game
 * over, 28 the level cap and 4 the hero's stats (both offer the cap's lift, point 8, which comes
 * back to page 4), 30 and 31 leaving hero select, 5 the hero's skills (opened from play by the left soft key).
 */
public final class PlayerStats
{
    /** 0 new game, 1 continue. */
    public static byte mode;
    /** The altGroup record of the chosen slot. */
    public static int slotCode = 1;
    public static int page;
    /** The page shown last; a purchase started from screen 17 comes back to it. */
    public static int lastPage;
    public static boolean hasMessage;
    public static String message;
    public static boolean trialOpened;
    /** Set as play opens a page: the key still held from play is dropped first. */
    public static boolean dialogQueued;
    /** -1 until the page has shown for a frame; keys count from 0. */
    public static int dialogStep;
    private static int cursor;
    /** The skill slot (0-7) that page 5 shows. */
    private static int skillCursor;
    private static boolean confirming;
    /**
     * One flag per slot, filled by reset(); true when that slot's roleStore record exists and
     * could be read.
     */
    private static boolean[] used = new boolean[SaveData.SLOTS];

    public static void reset()
    {
        cursor = 0;
        confirming = false;
        hasMessage = false;

        // checkSlot on roleStore writes into playTime, Game.unlocked and Game.hintsShown at index
        // slot - 1, so SaveData.slot must point at slot i + 1 before each call.
        for (int i = 0; i < used.length; ++i)
        {
            SaveData.slot = i + 1;
            used[i] = SaveData.checkSlot(SaveData.roleStore, i + 1);
        }

        // The loop leaves slot at the last slot checked, so it is put back to the first slot.
        SaveData.slot = 1;
    }

    public static void open(int pageId)
    {
        page = pageId;
        lastPage = pageId;
        // With -1, updatePage spends the next frame only raising dialogStep to 0, so a key still
        // held when the page opened does nothing.
        dialogStep = -1;
        hasMessage = false;
    }

    /**
     * An achievement reached: its title shows as a message.
     */
    public static void announce(byte id)
    {
        message = Achievements.describe(id, true);

        // in play it floats over the hero; elsewhere it waits for a key
        if (Game.state == 4 || Game.state == 8)
        {
            Game.messageText = message;
            Game.messagePending = true;
        }
        else
        {
            hasMessage = true;
        }
    }

    /**
     * The frame of the panel (its row 0 is the whole box).
     */
    public static void showPanel(Graphics g, int panel)
    {
        short[] box = TextRenderer.measure(panel, 0);
        // The colour is ARGB, as in Overlay.fillPanel: alpha 0xC0 (192 of 255, about 75%) over
        // dark blue.
        MathUtil.fillRect(g, box[0], box[1], box[2], box[3], 0xC0102040);
        g.setColor(0xF2CB3B);
        // Width and height minus one keep the outline inside the filled box.
        g.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
    }

    public static void paint(Graphics g)
    {
        if (Game.state == 17)
        {
            paintPage(g);
        }
        else
        {
            paintSlots(g);
        }

        // Drawn after the screen so the message box sits on top of it.
        if (hasMessage)
        {
            Overlay.draw(g, message);
        }
    }

    public static void update()
    {
        if (hasMessage)
        {
            if (KeyState.isPressed())
            {
                hasMessage = false;
                Overlay.hide();
            }

            // Returning here keeps the key that dismissed the message from also acting on the
            // slots or the page.
            return;
        }

        if (Game.state == 17)
        {
            updatePage();
        }
        else
        {
            updateSlots();
        }
    }

    // ---- the save slots (main menu) ----

    private static void paintSlots(Graphics g)
    {
        TextPainter.drawString(g, mode == 0 ? "Trò chơi mới" : "Tiếp tục chơi", 160, 40, 17, 16777215);

        for (int i = 0; i < used.length; ++i)
        {
            // Play time is in milliseconds: 5,400,000 gives 90 minutes, shown as 1 hour 30
            // minutes.
            int minutes = SaveData.playTime[i] / 60000;
            String text = "Hồ sơ " + (i + 1) + ": " + (used[i] ? minutes / 60 + " giờ " + minutes % 60 + " phút" : "Trống");
            // Anchor 17 is HCENTER | TOP; the cursor row is drawn in red (0xFF0000), the others in
            // white.
            TextPainter.drawString(g, text, 160, 80 + i * 30, 17, i == cursor ? 16711680 : 16777215);
        }

        if (confirming)
        {
            showPanel(g, 29);
            TextRenderer.drawText(g, "Ghi đè hồ sơ cũ?", 29, 4, 17, 62203, -1, 0);
        }

        Game.drawSoftKeys(g, "Xác nhận", "Trở về", 240895, -1);
    }

    private static void updateSlots()
    {
        // While the overwrite question is shown, only confirm or back are read and the cursor
        // cannot move.
        if (confirming)
        {
            if (KeyState.matches(327680))
            {
                newGame();
            }
            else if (KeyState.matches(131072))
            {
                confirming = false;
            }

            return;
        }

        if (KeyState.matches(5))
        {
            // Adding length - 1 before the modulo steps back without going negative: with 3 slots,
            // 0 wraps to 2.
            cursor = (cursor + used.length - 1) % used.length;
        }
        else if (KeyState.matches(10))
        {
            cursor = (cursor + 1) % used.length;
        }
        else if (KeyState.matches(327680))
        {
            if (mode == 0)
            {
                // A new game on a slot in use asks first, because newGame wipes that slot's save.
                if (used[cursor])
                {
                    confirming = true;
                }
                else
                {
                    newGame();
                }
            }
            else if (used[cursor])
            {
                chooseSlot();
                // With the slot now chosen, this reloads that slot's play time, unlock flag, hints
                // and titles into the statics.
                SaveData.checkSlot(SaveData.roleStore, SaveData.slot);
                MainMenu.confirmStage = 1;
                toHeroSelect();
            }
            else
            {
                message = "Hồ sơ trống!";
                hasMessage = true;
            }
        }
        else if (KeyState.matches(131072))
        {
            KeyState.reset();
            MainMenu.resume();
        }
    }

    private static void chooseSlot()
    {
        SaveData.slot = cursor + 1;
        // The slot's stage progress lives in altGroup under this same number.
        slotCode = SaveData.slot;
    }

    private static void newGame()
    {
        confirming = false;
        chooseSlot();
        // clearSlot empties the slot's records and statics; the save that follows writes a
        // non-empty roleStore record, so reset() counts the slot as used from then on.
        SaveData.clearSlot(slotCode);
        SaveData.save(SaveData.roleStore, SaveData.slot);
        MainMenu.confirmStage = 0;
        toHeroSelect();
    }

    private static void toHeroSelect()
    {
        // Clearing the keys keeps the confirming key from acting on hero select (state 20).
        KeyState.reset();
        MainMenu.resume();
        Game.setState(20);
    }

    // ---- screen 17 pages ----

    private static void paintPage(Graphics g)
    {
        // These pages are opened from play, so the level stays visible behind them; the others
        // draw a plain frame.
        if (page == 4 || page == 28 || page == 34)
        {
            Game.paintBackground(g, 0);
            Game.paintScene(g);
        }
        else
        {
            Game.drawFrame(g, 0);
        }

        // 0x80000000 is black at half alpha, dimming the whole 320 by 240 screen.
        MathUtil.fillRect(g, 0, 0, 320, 240, -2147483648);
        showPanel(g, 28);
        String left = "Đồng ý";
        String right = "Trở về";

        switch (page)
        {
            case 34:
                row(g, "Bạn đã tử trận!", 3);
                row(g, "Hồi sinh tại chỗ?", 4);
                left = "Hồi sinh";
                right = "Thoát";
                break;

            case 29:
                row(g, "Trò chơi kết thúc", 3);
                row(g, "Cấp bậc: " + (Game.player == null ? 1 : Game.player.stats[0]) + "  Địch nhân: " + Game.killCount, 4);
                left = "Chọn tướng";
                right = "Menu";
                break;

            case 28:
                row(g, "Đã đạt cấp tối đa!", 3);
                row(g, "Mở giới hạn cấp?", 4);
                left = "Mở";
                break;

            case 30:
            case 31:
                row(g, "Quay lại menu chính?", 3);

                // page 31 links the recommendation (9) when the data has one
                if (page == 31 && GameState.recommendTexts[9] != null)
                {
                    row(g, "Phím 0: trò chơi hay", 5);
                }

                break;

            case 5:
                if (Game.player != null)
                {
                    Skill skill = Game.player.skills[skillCursor];
                    row(g, (skillCursor + 1) + "/8 " + skill.getName() + " (cấp " + skill.level + ")&" + skill.getDescription(), 3);
                    row(g, "Điểm kỹ năng: " + Game.player.stats[11], 4);
                }

                row(g, "5 học/nâng, 0 trả điểm, 1 mua điểm", 5);
                left = "Học";
                break;

            case 4:
                if (Game.player != null)
                {
                    short[] stats = Game.player.stats;
                    row(g, "Cấp " + stats[0] + "  Máu " + stats[2] + "/" + stats[3] + "  Vàng " + Game.gold, 3);
                    row(g, "Công " + stats[6] + "  Thủ " + stats[7] + "  Điểm " + stats[11], 4);
                }

                row(g, "Mở giới hạn cấp?", 5);
                left = "Mở";
        }

        Game.drawSoftKeys(g, left, right, 240895, -1);

        if (Tutorial.initialized && Tutorial.instance.timed)
        {
            Tutorial.instance.render(g);
        }
    }

    private static void row(Graphics g, String text, int row)
    {
        TextRenderer.drawText(g, text, 28, row, 17, 62203, -1, 0);
    }

    private static void updatePage()
    {
        // dialogQueued spends one more frame the same way, even when dialogStep is already 0 or
        // more.
        if (dialogStep < 0 || dialogQueued)
        {
            dialogQueued = false;
            ++dialogStep;
            return;
        }

        boolean ok = KeyState.matches(327680);
        boolean back = KeyState.matches(131072);

        switch (page)
        {
            case 34:
                if (ok)
                {
                    GameState.changeState((byte) 7, GameState.enabledFlags[7]);
                }
                else if (back)
                {
                    Game.setMode(2);
                    // Refusing the revive leads to the game-over page rather than straight out of
                    // play.
                    open(29);
                }

                break;

            case 29:
                if (ok || back)
                {
                    // Progress is stored whichever key leaves game over; ok goes to hero select,
                    // back to state 0.
                    saveGame();
                    Game.setState(ok ? 20 : 0);
                }

                break;

            case 28:
            case 4:
                if (ok)
                {
                    GameState.changeState((byte) 8, GameState.enabledFlags[8]);
                }
                else if (back)
                {
                    Game.setState(4);
                }

                break;

            case 30:
            case 31:
                if (ok)
                {
                    Game.setState(0);
                }
                else if (back)
                {
                    Game.setState(20);
                }
                else if (page == 31 && KeyState.matches(16))
                {
                    GameState.openPlatformUrl(9);
                }

                break;

            case 5:
                if (KeyState.matches(5))
                {
                    // Adding 7 modulo 8 steps back one: slot 0 wraps to 7.
                    skillCursor = (skillCursor + 7) % 8;
                }
                else if (KeyState.matches(10))
                {
                    skillCursor = (skillCursor + 1) % 8;
                }
                else if (ok)
                {
                    // Learning costs the skill's points once; later levels go through tryLevelUp.
                    Skill skill = Game.player.skills[skillCursor];
                    // For a skill not yet learned, a successful purchase shows message 0 and a
                    // failed one message 1; for a learned one, tryLevelUp chooses the index.
                    message = Skill.MESSAGES[skill.isUnlocked() ? skill.tryLevelUp() : skill.purchaseLevel() ? 0 : 1];
                    hasMessage = true;
                }
                else if (KeyState.matches(16) && Game.player.skills[skillCursor].isUnlocked() && Game.player.skills[skillCursor].reset())
                {
                    message = "Đã trả lại điểm kỹ năng!";
                    hasMessage = true;
                }
                else if (KeyState.matches(32))
                {
                    GameState.changeState((byte) 4, GameState.enabledFlags[4]);
                }
                else if (back)
                {
                    Game.setState(4);
                }

                break;
        }

        // Keys from the other branches are left as they are; only confirm and back are cleared so
        // they do not act twice.
        if (ok || back)
        {
            KeyState.reset();
        }
    }

    /**
     * Keeps the hero's save, the slot's unlocks, play time and stage progress.
     */
    static void saveGame()
    {
        // Hero records start at 1 (read turns down anything lower), so hero index 0 or no player
        // skips the hero save.
        if (Game.player != null && Game.heroIndex > 0)
        {
            // This goes first: it rereads the hero's record and replaces only the current slot's
            // entry, so the other slots' entries stay as they were.
            SaveData.save(SaveData.mainGroup, Game.heroIndex);
        }

        SaveData.save(SaveData.groupKey, SaveData.slot);
        SaveData.save(SaveData.roleStore, SaveData.slot);
        // The stage-progress record is keyed by slotCode, not by slot.
        SaveData.save(SaveData.altGroup, slotCode);
    }
}
