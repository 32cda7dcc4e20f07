/*
 * Runs the front-end screens: the title menu list with its animated entries, the options, help and
 * about pages, the exit and recommendation screens, the scrolling intro with its fade, and the
 * hero-selection screen. All state is static and shared, and screenState picks which branch
 * paint() and update() run each frame. enter() loads the menu images; paintList() slides the
 * entries in and waits for a first key; update() accepts menu keys only after that. A confirm key
 * sets transitioning, paint() slides the list out and then sets actionReady, and update() runs the
 * chosen entry and calls release(). The hero screen expects init() before paintBattle() and
 * handleInput(), and reset() clears it again.
 */
package unnamed;

import com.garsario.channel.LTSMS;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu
{
    /**
     * True in the options screen (screenState 4) after the first confirm key; it switches paint()
     * to the confirmation line and update() to the confirm-or-cancel keys.
     */
    private static boolean confirmPending;
    private static String confirmText;
    private static Image iconSheet;
    private static Image cursorImage;
    private static Image cursorDimImage;
    private static Image renyiImage;
    private static short[][] itemOffsets;
    private static short tickCounter;
    private static String detailText;
    private static boolean activated;
    /**
     * Intro step: 0 scrolls the story text, 1 hands over through Game.setState(0);
     * updateTransition() also raises it on its key.
     */
    private static byte phase;
    private static int introCounter;
    /**
     * 1 while the intro fade runs, set to -1 by paintIntro() once fadeAlpha goes below zero.
     */
    private static byte fadeState;
    private static int introTextHeight;
    public static int[] spriteSetsToLoad;
    public static boolean pendingRedraw;
    /**
     * Screen selector read by paint() and update(): 0 menu list, 1 and 3 play started by
     * PlayerStats, 4 options, 5 help, 6 about, 7 exit confirmation, 8 recommendation pages.
     */
    private static byte screenState;
    /**
     * Shared by every screen: the menuItems array index in state 0, the soundOptions index in
     * state 4, and the page number in states 5 and 6.
     */
    private static int selectedIndex;
    /**
     * The menu entry that opened the current sub-screen; returnToMenu(), resume() and the back
     * keys copy it into selectedIndex so the cursor returns to the same entry.
     */
    private static int savedIndex;
    private static Image[] itemImages;
    private static Image backgroundImage;
    private static int pageIndex;
    /**
     * Vertical text offset on the recommendation page; paint() lowers it by one each frame and
     * resets it once it passes scrollLimit.
     */
    private static int scrollY;
    private static int scrollLimit;
    private static int frameCounter;
    /**
     * Index i of this array is also the case number in update()'s action switch and the row of
     * strip i in the label sheet; null or "" entries count as absent everywhere.
     */
    public static String[] menuItems = {
        "Bắt đầu chơi", "Tiếp tục chơi", "QQ trung tâm trò chơi", "Tùy chọn",
        "Trợ giúp", "Quay lại", "Quay lại", "Đề cử đặc sắc"
    };
    /**
     * Set by a confirm key in the menu; while true paint() runs the slide-out instead of the plain
     * list.
     */
    private static boolean transitioning = false;
    /**
     * Raised by paint() when the slide-out ends; update() then runs the action for selectedIndex
     * once and clears it.
     */
    private static boolean actionReady = false;
    private static Image[] wonderImages = new Image[2];
    public static boolean soundOn = false;
    /**
     * Stays true until the last menu entry has slid into place; update() ignores menu keys while
     * it is true.
     */
    private static boolean entriesSlidingIn = true;
    public static boolean needChannelInit = false;
    /**
     * 0 waits for the player to start or skip the channel check, 1 is shown while the check runs,
     * 2 means it was skipped, and case 0 of the action switch does not prompt again once it is 2.
     */
    public static byte channelState = 0;
    private static int slideStep = 0;
    private static int slideAcceleration = 0;
    private static int menuHeight = 0;
    private static int clipWidth = 0;
    private static int clipX = 0;
    private static int clipY = 0;
    private static boolean layoutDirty = true;
    private static int slideOffset = 0;
    /**
     * Pixel height of each label strip in the MMchar sheet, so entry i is cut from y = 15 * i.
     */
    private static int baseItemHeight = 15;
    /**
     * Base y of the list; paintList() adds 16 for each empty entry, so 0 empties give 45 and 1
     * empty gives 61.
     */
    private static int menuTopOffset = 45;
    /**
     * Row pitch used for the list scroll and its clip; the clip is 8 rows, 8 * 35 = 280 pixels
     * high.
     */
    private static int itemSpacing = 35;
    /**
     * Set by paintList() on the first key after the title appears; until then only the blinking
     * prompt image is drawn.
     */
    public static boolean menuReady = false;
    private static byte blinkTick = 0;
    /**
     * Number of null or "" menu entries, counted once by paintList() when it is still zero.
     */
    private static int emptyCount = 0;
    private static boolean offsetsDirty = true;
    /**
     * Cursor row counted over visible entries only, unlike selectedIndex which counts every array
     * slot; paintList() draws the cursor image at this row.
     */
    private static short highlightIndex = 0;
    private static int delayCounter = 0;
    private static final String[] soundOptions = {"Bật âm thanh", "Tắt âm thanh"};
    private static int pageCount = 0;
    private static int battlePhase = 0;
    private static short[] spriteOffset = new short[2];
    private static short[] labelOffset = new short[2];
    public static boolean loading = false;
    static int loadStep = 0;
    private static short selectedHero = 0;
    public static byte confirmStage = 0;
    private static boolean heroEntering = true;
    private static SpriteAnim heroSprite = null;
    private static Image[] battleImages = new Image[2];
    private static short[][] scrollPositions = new short[2][2];
    private static boolean heroSwitching = true;
    private static boolean unlockPrompt = false;
    /**
     * Half height of the box drawn by drawHighlight(); it starts at 8, grows 16 per call up to
     * half the panel height, and nothing in this class sets it back.
     */
    public static int boxHalfHeight = 8;
    private static int borderColor = -485687252;
    private static int fillColor = 16777215;
    private static int shadowColor = 2434103;
    /**
     * Step of the paintSlider() slide, in half-widths of the highlight area; equal to maxSlide
     * means the next call starts a new slide.
     */
    public static byte menuSlide = 0;
    public static byte maxSlide = 100;
    /**
     * One entry per layout key; each row holds an unused first value, then x, y, width and height.
     * Row 0 is the panel drawn by drawHighlight(), row 1 is the area paintSlider() uses for its
     * arrow and label.
     */
    private static int[][][] layouts = {
        {
            {
                -1, 8, 178, 304, 60
            }, {
                -1, 2, 160, 103, 16
            }
        },
        {
            {
                -1, 8, 178, 304, 60
            }, {
                -1, 215, 160, 103, 16
            }
        },
        {
            {
                -1, 0, 182, 320, 58
            }, {
                -1, 0, 166, 16, 16
            }
        },
        {
            {
                -1, 14, 80, 292, 80
            }
        }
    };
    /**
     * Alpha of the intro fade overlay; it falls by 5 per frame from 255, and updateTransition()
     * puts it back to 255.
     */
    private static short fadeAlpha = 255;
    /**
     * Items stored by addItem(), keyed by the decimal string of their id.
     */
    public static Hashtable itemsByKey = new Hashtable();
    /**
     * Items stored by cacheItem(), keyed by the decimal string of their id; a second item with the
     * same id replaces the first.
     */
    public static Hashtable cachedItems = new Hashtable();

    /**
     * Returns the next selectable index for the key pressed this frame: code 10 steps forward and
     * code 5 steps back, wrapping at the ends. highlightIndex moves as well only when options is
     * the menuItems array itself (an identity check), so the options screen leaves it alone.
     * Example with 8 entries and no empties: forward from 7 gives index 0 and highlightIndex wraps
     * from 7 to 0.
     */
    private static int moveCursor(String[] options, int index)
    {
        if (KeyState.matches(10))
        {
            if (options == menuItems)
            {
                highlightIndex++;

                // The highest visible row is length - emptyCount - 1, so with one empty entry
                // among 8 the highlight wraps after row 6.
                if (highlightIndex > menuItems.length - emptyCount - 1)
                {
                    highlightIndex = 0;
                }
            }

            // The array needs at least one non-empty entry, otherwise the skip loop below never
            // ends.
            index = (index + 1) % options.length;

            // skip empty entries
            while (options[index] == null || options[index].equals(""))
            {
                index++;
                index %= options.length;
            }
        }
        else if (KeyState.matches(5))
        {
            if (options == menuItems)
            {
                highlightIndex--;

                if (highlightIndex < 0)
                {
                    highlightIndex = (short)(menuItems.length - emptyCount - 1);
                }
            }

            // Going back from index 0 wraps to the last slot before empty slots are skipped.
            if (--index < 0)
            {
                index = options.length - 1;
            }

            while (options[index] == null || options[index].equals(""))
            {
                index--;

                if (index > options.length - 1)
                {
                    index = 0;
                }
            }
        }

        return index;
    }

    /**
     * If sprite set 34 is missing, it is loaded on a LoadThread and paintBackground() stays idle
     * while loading is true. The method then puts the cursor on entry 0, loads the backdrop and
     * the label sheet, cuts one strip per entry and drops the sheet. paintList() calls it again
     * whenever itemImages has been released.
     */
    public static void enter()
    {
        if (Game.spriteSets[34] == null)
        {
            loading = true;
            startLoading();
        }

        selectedIndex = 0;
        highlightIndex = 0;
        SaveData.dataReady = true;
        Game.inGame = false;
        Game.currentIndex = 0;
        loadStep = 0;
        backgroundImage = MathUtil.loadImage("fengmian", backgroundImage);
        Game.cheats[44] = 0;
        iconSheet = MathUtil.loadImage("MMchar", iconSheet);
        // Sized to menuItems so strip i matches entry i; slots for empty entries stay null.
        itemImages = new Image[menuItems.length];

        // cut one label strip per menu entry out of the sheet
        for (int i = 0; i < menuItems.length; ++i)
        {
            if (menuItems[i] != null && !menuItems[i].equals(""))
            {
                // Each strip is the full sheet width and baseItemHeight tall, so entry 3 is cut
                // from y 45 to 60.
                itemImages[i] = Image.createImage(iconSheet, 0, baseItemHeight * i, iconSheet.getWidth(), baseItemHeight, 0);
            }
        }

        // Only the cut strips are kept; the sheet reference is dropped once they exist.
        iconSheet = null;
        cursorImage = MathUtil.loadImage("zibeijing_c", cursorImage);
        cursorDimImage = MathUtil.loadImage("zibeijing_b", cursorDimImage);
        transitioning = false;
    }

    /**
     * Wraps the text to 300 pixels in the small font and counts pages of 6 lines with integer
     * division: 13 lines give (12 / 6) + 1 = 3 pages, 12 lines give 2, and 0 lines give 1, so
     * pageCount is never zero here. selectedIndex is reused as the page number, starting on page
     * 0.
     */
    private static void loadText(String text)
    {
        Game.textLines = null;
        Game.textLines = MathUtil.splitText(text, Config.smallFont, 300);
        pageCount = (Game.textLines.length - 1) / 6 + 1;
        selectedIndex = 0;
    }

    public static void paint(Graphics graphics)
    {
        switch (screenState)
        {
            case 0:
                paintBackground(graphics);

                if (battlePhase == 0)
                {
                    if (transitioning)
                    {
                        // The list is drawn over the dimming overlay.
                        MathUtil.fillScreen(graphics, -2147483648);
                        // The slide-out speeds up: the acceleration grows by 2 and the step by 1
                        // each frame, so the offset drops by 2, 8, 18 and so on, or 2, 10, 28
                        // pixels in total after three frames.
                        slideAcceleration += 2;
                        ++slideStep;
                        slideOffset -= slideAcceleration * slideStep;
                        // The clip height is the shrinking slideOffset, so the list is hidden from
                        // the bottom up as it slides.
                        graphics.setClip(clipX, clipY, clipWidth, slideOffset);
                        paintList(graphics);
                        graphics.drawImage(cursorDimImage, 160, clipY + slideOffset, 33);
                        int i;

                        // Walks back from the end to the last non-empty entry; its strip is drawn
                        // at the moving edge of the clip.
                        for (i = itemImages.length - 1; menuItems[i] == null || menuItems[i].equals(""); --i) {}

                        graphics.drawImage(itemImages[i], 160, clipY + slideOffset, 33);

                        // Once the offset reaches clipY the slide is over: actionReady lets
                        // update() run the entry, and layoutDirty makes paintList() rebuild the
                        // clip layout next time.
                        if (slideOffset <= clipY)
                        {
                            actionReady = true;
                            transitioning = false;
                            layoutDirty = true;
                            slideStep = 0;
                            slideOffset = 0;
                            slideAcceleration = 0;
                            menuHeight = 0;
                            clipWidth = 0;
                            clipX = 0;
                            clipY = 0;
                        }
                    }
                    else
                    {
                        paintList(graphics);
                    }
                }

                // the purchase module's channel prompt waits for a key (update returns meanwhile)
                if (needChannelInit)
                {
                    Overlay.draw(graphics, channelState == 1 ? "Đang kiểm tra kênh thanh toán, xin đợi..." : "Cần kiểm tra kênh thanh toán qua mạng. Phím trái: kiểm tra. Phím phải: bỏ qua.");
                }

                break;

            // Both play screens draw the backdrop under a full-screen overlay and leave the rest
            // to PlayerStats.
            case 1:
            case 3:
                Game.drawFrame(graphics, 0);
                paintBackground(graphics);
                MathUtil.fillRect(graphics, 0, 0, 320, 240, -2147483648);
                PlayerStats.paint(graphics);
                break;

            case 4:
                Game.drawFrame(graphics, 0);

                if (!confirmPending)
                {
                    TextPainter.drawString(graphics, "Tùy chọn", 160, 60, 17, 16777215);

                    // The selected option is drawn in a different colour; rows sit at (i - 1) * 30
                    // + 120, so option 0 is at y 90 and option 1 at y 120.
                    for (int i = 0; i < soundOptions.length; ++i)
                    {
                        if (i == selectedIndex)
                        {
                            TextPainter.drawString(graphics, soundOptions[i], 160, (i - 1) * 30 + 120, 17, 16711680);
                        }
                        else
                        {
                            TextPainter.drawString(graphics, soundOptions[i], 160, (i - 1) * 30 + 120, 17, 16777215);
                        }
                    }
                }
                else
                {
                    if (selectedIndex == 0)
                    {
                        confirmText = "Xác nhận mở âm nhạc?";
                    }
                    else
                    {
                        confirmText = "Xác nhận tắt âm nhạc?";
                    }

                    TextPainter.drawString(graphics, confirmText, 160, 60, 17, 16777215);
                }

                Game.drawSoftKeys(graphics, "Xác nhận", "Trở về", 240895, -1);
                break;

            case 5:
            case 6:
                Game.drawFrame(graphics, 0);

                // Wraps an out-of-range page number into range; with 3 pages, -1 becomes (-1 + 3)
                // % 3 = 2. It relies on loadText() having left pageCount at one or more.
                if (selectedIndex >= pageCount || selectedIndex < 0)
                {
                    selectedIndex = (selectedIndex + pageCount) % pageCount;
                }

                int lineStart = selectedIndex * 6;

                for (int i = 0; i < 6 && lineStart + i < Game.textLines.length; ++i)
                {
                    MathUtil.drawOutlinedText(graphics, Game.textLines[lineStart + i], 160, i * 25 + 50, 33, 16777215, -1);
                }

                // The back arrow is drawn only when an earlier page exists, and the forward arrow
                // only when a later one does.
                if (selectedIndex != 0)
                {
                    MathUtil.drawOutlinedText(graphics, "<<", 146, 200, 40, 8421504, 16777215);
                }

                if (selectedIndex != pageCount - 1)
                {
                    MathUtil.drawOutlinedText(graphics, ">>", 174, 200, 36, 8421504, 16777215);
                }

                TextPainter.drawString(graphics, "Trở về", 318, 235, 40, 16777215);
                break;

            case 7:
                Game.drawFrame(graphics, 0);
                MathUtil.drawOutlinedText(graphics, "Quay lại trò chơi?", 160, 120, 33, 240895, -1);
                Game.drawSoftKeys(graphics, "Xác nhận", "Trở về", 240895, -1);
                break;

            case 8:
                Game.drawFrame(graphics, 0);
                graphics.drawImage(wonderImages[pageIndex], 160, 1, 17);
                Game.drawSoftKeys(graphics, "Tiếp", "Trở về", 240895, -1);
                ++frameCounter;

                // The text moves up one pixel per frame; once -scrollY passes the limit that
                // drawScroll() returned on the previous frame, it restarts at the view height, for
                // example 200 - 50 - 30 = 120 under a 50-pixel image.
                if (-(--scrollY) > scrollLimit)
                {
                    scrollY = 200 - wonderImages[pageIndex].getHeight() - 30;
                }

                // The text slot is pageIndex * 2 + 8 and the scroll area starts 16 pixels below
                // the page image; its returned limit drives the reset above.
                scrollLimit = ScrollPanel.drawScroll(graphics, GameState.recommendTexts[pageIndex * 2 + 8], scrollY, 20, wonderImages[pageIndex].getHeight() + 1 + 15, 280, 200 - wonderImages[pageIndex].getHeight() - 30, 6, 17, 16777215, -1);
                MathUtil.drawOutlinedText(graphics, "<<", 146, 200, 40, 8421504, 16777215);
                MathUtil.drawOutlinedText(graphics, String.valueOf(pageIndex + 1), 160, 200, 33, 8421504, 16777215);
                MathUtil.drawOutlinedText(graphics, ">>", 174, 200, 36, 8421504, 16777215);
        }
    }

    /**
     * Draws only row 0 of the layout; getLayout() returns null for unknown keys, and this call
     * then fails with a NullPointerException.
     */
    public static final void drawLayoutPanel(Graphics graphics, int layoutId)
    {
        drawHighlight(graphics, getLayout(layoutId)[0]);
    }

    /**
     * The box is centred on the panel's vertical middle, layout[2] + layout[4] / 2, and overhangs
     * the panel by 4 pixels on each side, with two outline rectangles one pixel apart. Each call
     * grows it until it reaches the panel's half height; for a 60-pixel panel that is 8, 24, then
     * 40 clamped to 30, and only after that does a call set pendingRedraw.
     */
    public static final void drawHighlight(Graphics graphics, int[] layout)
    {
        MathUtil.fillRect(graphics, layout[1] - 4, layout[2] + layout[4] / 2 - boxHalfHeight - 2, layout[3] + 8, boxHalfHeight << 1, borderColor);
        graphics.setColor(fillColor);
        graphics.drawRect(layout[1] - 4 - 1, layout[2] + layout[4] / 2 - boxHalfHeight - 2 - 1, layout[3] + 8 + 1, (boxHalfHeight << 1) + 1);
        graphics.setColor(shadowColor);
        graphics.drawRect(layout[1] - 4, layout[2] + layout[4] / 2 - boxHalfHeight - 2, layout[3] + 8 - 1, (boxHalfHeight << 1) - 1);

        if (boxHalfHeight < layout[4] >> 1)
        {
            // grow the box each frame until it reaches half the panel height
            if ((boxHalfHeight = boxHalfHeight + 16) >= layout[4] >> 1)
            {
                boxHalfHeight = layout[4] >> 1;
            }
        }
        else
        {
            pendingRedraw = true;
        }
    }

    /**
     * Stores the item under the decimal string of its id and returns true.
     */
    public static boolean cacheItem(ActionItem item)
    {
        cachedItems.put(String.valueOf(item.getId()), item);
        return true;
    }

    /**
     * Merges the item into an existing entry of the same kind by adding to data[2]. Otherwise it
     * stores the item under its id. This is a linear scan over every entry, and the method always
     * returns true.
     */
    public static boolean addItem(ActionItem item, int count)
    {
        Enumeration keys = itemsByKey.keys();

        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            ActionItem existing = (ActionItem)itemsByKey.get(key);

            if (ActionItem.isSameKind(existing, item))
            {
                // The count is added to the entry already stored; the new item is not stored in
                // this case.
                existing.data[2] += count;
                return true;
            }
        }

        // A new entry starts with the given count, cut to a short.
        item.data[2] = (short)count;
        itemsByKey.put(String.valueOf(item.getId()), item);
        return true;
    }

    /**
     * Maps the four known layout keys to rows of layouts; any other key yields null.
     */
    public static final int[][] getLayout(int key)
    {
        int[][] layout = null;

        switch (key)
        {
            case 327680:
                layout = layouts[0];
                break;

            case 327681:
                layout = layouts[1];
                break;

            case 327682:
                layout = layouts[2];
                break;

            case 327683:
                layout = layouts[3];
        }

        return layout;
    }

    /**
     * Drops the menu images and clears transitioning and SaveData.dataReady. Setting itemImages to
     * null is what makes paintList() call enter() to rebuild the strips on its next run.
     */
    public static void release()
    {
        iconSheet = null;
        renyiImage = null;
        cursorImage = null;
        cursorDimImage = null;
        transitioning = false;
        SaveData.dataReady = false;

        for (int i = 0; i < menuItems.length; ++i)
        {
            itemImages = null;
        }
    }

    /**
     * Animates the hero-selection backdrop and both sprites and draws the hero texts; it expects
     * init() to have loaded battleImages and set heroSprite. tickCounter cycles through 0 to 199,
     * so layer 0 moves one pixel every 4 ticks and layer 1 every 2 ticks. Each layer is drawn
     * twice so the two copies tile across the screen.
     */
    public static void paintBattle(Graphics graphics)
    {
        tickCounter = (short)((tickCounter + 1) % 200);

        // scroll the two background layers at different speeds
        for (int i = 0; i < 2; ++i)
        {
            if (tickCounter % 4 == 0)
            {
                scrollPositions[0][i] = (short)(scrollPositions[0][i] - 1);
            }

            if (tickCounter % 2 == 0)
            {
                scrollPositions[1][i] = (short)(scrollPositions[1][i] - 1);
            }

            // A copy that has moved left past 32 minus the image width jumps back to the image
            // width plus 32, behind the other copy.
            if (scrollPositions[0][i] <= 32 - battleImages[0].getWidth())
            {
                scrollPositions[0][i] = (short)(battleImages[0].getWidth() + 32);
            }

            if (scrollPositions[1][i] <= 32 - battleImages[0].getWidth())
            {
                scrollPositions[1][i] = (short)(battleImages[0].getWidth() + 32);
            }
        }

        graphics.drawImage(battleImages[0], scrollPositions[0][0], 39, 20);
        graphics.drawImage(battleImages[0], scrollPositions[0][1], 39, 20);
        graphics.drawImage(battleImages[1], scrollPositions[1][0], 59, 20);
        graphics.drawImage(battleImages[1], scrollPositions[1][1], 59, 20);
        short[] metrics = TextRenderer.measure(26, 1);
        // Draws the backdrop in two halves with a gap of metrics[2] pixels centred on x 160 (the
        // shift binds after the subtraction). With a 320-wide image and a gap of 100, source 0 to
        // 110 goes to x 0 and source 210 to 320 goes to x 210.
        graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth() - metrics[2] >> 1, backgroundImage.getHeight(), 0, 0, 0, 20);
        graphics.drawRegion(backgroundImage, backgroundImage.getWidth() + metrics[2] >> 1, 0, backgroundImage.getWidth() - metrics[2] >> 1, backgroundImage.getHeight(), 0, (metrics[2] >> 1) + 160, 0, 20);
        MathUtil.fillScreen(graphics, -2147483648);
        // Both sprites are drawn and then advanced; spriteOffset and labelOffset hold each one's
        // animation state between frames.
        Game.spriteSets[34].draw(graphics, battlePhase, spriteOffset, 160, 120, false, null);
        Game.spriteSets[34].update((short)battlePhase, spriteOffset);
        heroSprite.draw(graphics, selectedHero + 6, labelOffset, 160, 145, false, null);
        heroSprite.update((short)(selectedHero + 6), labelOffset);
        boolean atRest = spriteOffset[0] == 0 && spriteOffset[1] == 0;

        // When spriteOffset is back at zero during an entry or switch, the sprite moves to phase 3
        // and both flags clear, which also lets the texts below appear.
        if (atRest && (heroEntering || heroSwitching))
        {
            heroEntering = false;
            battlePhase = 3;
            heroSwitching = false;
        }

        if (!heroEntering)
        {
            TextRenderer.drawText(graphics, Config.heroInfo[selectedHero][0], 26, 7, 20, 62203, -1, 0);
            // Shows the activated line when buildInfoText() set activated, nothing for an unlocked
            // slot, and otherwise the not-activated line in the other colour.
            TextRenderer.drawText(graphics, activated ? "Đã kích hoạt" : (Game.unlocked[SaveData.slot - 1] ? "" : "Chưa kích hoạt"), 26, 8, 20, activated ? 62203 : 16711680, -1, 0);
            TextRenderer.drawText(graphics, detailText, 26, 6, 20, 62203, -1, 0);
        }

        if (unlockPrompt)
        {
            PlayerStats.showPanel(graphics, 29);
            TextRenderer.drawText(graphics, "Võ tướng chưa kích hoạt, kích hoạt ngay?", 29, 4, 17, 62203, -1, 0);
        }

        if (PlayerStats.hasMessage)
        {
            Overlay.draw(graphics, PlayerStats.message);
        }
    }

    /**
     * Slides the arrow and label of the layout's row 1 toward their rest position, one half-width
     * per call. For key 327680 a start value of maxSlide becomes -2 and climbs to 0; for 327681 it
     * becomes 2 and falls to 0. With row 1 of layout 0 (x 2, width 103, so half 51) the arrow goes
     * from x -100 to -49 to 2. Other keys leave menuSlide as it is.
     */
    public static void paintSlider(Graphics graphics, int key)
    {
        int[][] layout = getLayout(key);
        int[] highlight = layout[1];

        switch (key)
        {
            case 327680:
                if (menuSlide == maxSlide)
                {
                    menuSlide = -2;
                }
                else if (++menuSlide >= 0)
                {
                    menuSlide = 0;
                }

                break;

            case 327681:
                if (menuSlide == maxSlide)
                {
                    menuSlide = 2;
                }
                else if (--menuSlide <= 0)
                {
                    menuSlide = 0;
                }
        }

        int half = highlight[3] >> 1;
        graphics.drawImage(Game.arrowImage, highlight[1] + menuSlide * half, highlight[2] + highlight[4], 36);
        TextPainter.drawString(graphics, Game.labelText, highlight[1] + half + half * menuSlide, highlight[2], 17, Game.labelColor);
    }

    /**
     * Handles one frame of input for the current screenState. Key checks go through
     * KeyState.matches(), so each screen reads the same key codes: 327680 confirms, 131072 goes
     * back, 4 and 8 turn pages.
     */
    public static void update()
    {
        switch (screenState)
        {
            case 0:
                // Menu keys count only after the first key has set menuReady and the entries have
                // finished sliding in.
                if (menuReady && !entriesSlidingIn)
                {
                    if (needChannelInit)
                    {
                        switch (channelState)
                        {
                            case 0:
                                if (KeyState.matches(327680))
                                {
                                    channelState = 1;
                                    LTSMS.getSMSChannel(new SmsChannelCallback());
                                }

                                if (KeyState.matches(131072))
                                {
                                    needChannelInit = false;
                                    channelState = 2;
                                }

                            default:
                                return;
                        }
                    }

                    selectedIndex = moveCursor(menuItems, selectedIndex);

                    // Resetting the key state stops this press from also being read elsewhere; the
                    // action runs only after paint() finishes the slide-out.
                    if (KeyState.matches(327680))
                    {
                        KeyState.reset();
                        transitioning = true;
                    }

                    // run the chosen entry once the slide-out has finished
                    if (actionReady)
                    {
                        switch (selectedIndex)
                        {
                            case -3:
                                Game.exitRequested = true;

                                try
                                {
                                    GameState.openPlatformUrl(7);
                                    Thread.sleep(100L);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                break;

                            default:
                                break;

                            case 0:
                                // Returning here leaves actionReady set, so the same check runs
                                // again on the next update.
                                if (Game.channelReady && Game.checkChannel())
                                {
                                    System.out.println("");
                                    return;
                                }

                                // actionReady also stays set here, so once the prompt is skipped
                                // (channelState 2, needChannelInit false) the next update runs
                                // this case again and starts a new game.
                                if (channelState != 2 && LTSMS.isNeedInitChannel())
                                {
                                    channelState = 0;
                                    needChannelInit = true;
                                    return;
                                }

                                // A new game uses mode 0 and screen 1; continuing (case 1) uses
                                // mode 1 and screen 3, and it skips the channel-init prompt.
                                PlayerStats.mode = 0;
                                savedIndex = 0;
                                screenState = 1;
                                Game.startGame();
                                PlayerStats.reset();
                                break;

                            case 1:
                                if (Game.channelReady && Game.checkChannel())
                                {
                                    System.out.println("");
                                    return;
                                }

                                PlayerStats.mode = 1;
                                savedIndex = 1;
                                screenState = 3;
                                Game.startGame();
                                PlayerStats.reset();
                                break;

                            case 2:
                                try
                                {
                                    GameState.openPlatformUrl(1);
                                    Thread.sleep(100L);
                                    Game.gameRunning = false;
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                break;

                            case 3:
                                savedIndex = 3;
                                screenState = 4;
                                // The cursor opens on the current setting: option 0 when sound is
                                // on, option 1 when it is off.
                                selectedIndex = Game.soundEnabled ? 0 : 1;
                                break;

                            case 4:
                                savedIndex = 4;
                                screenState = 5;
                                loadText(Game.helpTexts[0]);
                                break;

                            case 5:
                                savedIndex = 5;
                                screenState = 6;
                                loadText(Game.aboutTexts[0]);
                                break;

                            case 6:
                                savedIndex = 6;
                                screenState = 7;
                                break;

                            case 7:
                                savedIndex = 7;
                                screenState = 8;
                                wonderImages = new Image[2];
                                pageIndex = 0;
                                // Only the first page image is loaded here; the page keys in state
                                // 8 load the second when needed.
                                wonderImages[pageIndex] = MathUtil.loadImage("wonder" + (pageIndex + 1), wonderImages[pageIndex]);
                        }

                        // After any entry the flag is cleared and the menu images are released;
                        // coming back to state 0 makes paintList() reload them through enter().
                        actionReady = false;
                        release();
                    }
                }

                return;

            case 1:
            case 3:
                PlayerStats.update();
                return;

            case 4:
                if (!confirmPending)
                {
                    // The options list uses the same cursor keys as the menu, but highlightIndex
                    // does not move because soundOptions is a different array.
                    selectedIndex = moveCursor(soundOptions, selectedIndex);

                    if (KeyState.matches(327680))
                    {
                        confirmPending = true;
                        return;
                    }

                    if (KeyState.matches(131072))
                    {
                        returnToMenu();
                        return;
                    }
                }
                else
                {
                    if (KeyState.matches(327680))
                    {
                        // The sound flag changes only here, with the music it starts or stops.
                        Game.soundEnabled = selectedIndex == 0;

                        if (Game.soundEnabled)
                        {
                            MusicPlayer.play(10, -1);
                        }
                        else
                        {
                            MusicPlayer.stopAll();
                        }

                        // confirmPending is cleared so the next visit to the options screen opens
                        // on the list, not the question.
                        returnToMenu();
                        confirmPending = false;
                        return;
                    }

                    // Back from the question returns to the option list, not to the menu.
                    if (KeyState.matches(131072))
                    {
                        confirmPending = false;
                        return;
                    }
                }

                return;

            case 5:
            case 6:
                // Back drops the wrapped text lines and restores the menu entry that opened the
                // page.
                if (KeyState.matches(131072))
                {
                    screenState = 0;
                    Game.textLines = null;
                    selectedIndex = savedIndex;
                }

                // Unlike the wrap in paint(), the page keys stop at the first and last page.
                if (KeyState.matches(8))
                {
                    if (selectedIndex < pageCount - 1)
                    {
                        ++selectedIndex;
                    }
                }
                else if (KeyState.matches(4))
                {
                    if (selectedIndex > 0)
                    {
                        --selectedIndex;
                    }
                }

                return;

            case 7:
                // Confirming opens platform link 5 and then quits; the short sleep runs between
                // the two calls.
                if (KeyState.matches(327680))
                {
                    try
                    {
                        GameState.openPlatformUrl(5);
                        Thread.sleep(100L);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    Game.quit();
                }

                if (KeyState.matches(131072))
                {
                    screenState = 0;
                    selectedIndex = savedIndex;
                }

                return;

            case 8:
                // This key opens the link that belongs to the page shown, slot pageIndex * 2 + 7.
                if (KeyState.matches(65536))
                {
                    try
                    {
                        GameState.openPlatformUrl(pageIndex * 2 + 7);
                        Thread.sleep(100L);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (KeyState.matches(131072))
                {
                    clearImages();
                }
                else if (KeyState.matches(4))
                {
                    // With two pages, both keys give the same result: (old + 1) % 2, so 0 becomes
                    // 1 and 1 becomes 0. The page image is loaded on demand.
                    pageIndex = ++pageIndex % 2;
                    wonderImages[pageIndex] = MathUtil.loadImage("wonder" + (pageIndex + 1), wonderImages[pageIndex]);
                }
                else if (KeyState.matches(8))
                {
                    pageIndex = ++pageIndex % 2;
                    wonderImages[pageIndex] = MathUtil.loadImage("wonder" + (pageIndex + 1), wonderImages[pageIndex]);
                }
        }
    }

    /**
     * Draws the intro frame: in phase 0 the story text scrolls up one pixel per frame between the
     * cover image at the top and its copy drawn with transform 3 at the bottom. Phase 1 switches
     * state through Game.setState(0). On its own the fade overlay runs on top, independent of the
     * phase.
     */
    public static void paintIntro(Graphics graphics)
    {
        Game.drawFrame(graphics, 0);

        switch (phase)
        {
            case 0:
                String introText = "Loạn Tam quốc, quần hùng tranh bá, các phe chư hầu đuổi hươu ở Trung Nguyên. Để tranh giành mục tiêu quân sự trọng yếu là đất Hợp Phì, Đông Ngô Tôn Quyền tự mình dẫn mấy chục mãnh tướng, khởi mười vạn tinh binh, quyết chiếm đất Hợp Phì. Danh tướng nước Ngụy Trương Liêu, chỉ có chưa đầy tám ngàn binh sĩ, cùng đại quân Tôn Quyền triển khai một cuộc chém giết sinh tử. Nhất tướng công thành vạn cốt khô, nghìn năm sau, sông kia cuồn cuộn nước vẫn loáng thoáng lời kể về cuộc chiến Hợp Phì với một tràng kinh tâm động phách......";
                // The text starts at y 199 and rises with introCounter; drawWrapped() returns the
                // text height used to decide when it has gone.
                introTextHeight = MathUtil.drawWrapped(graphics, introText, 200 - ++introCounter, new short[]{-1, 20, 20, 280, 210}, 17, 16764536);
                graphics.drawImage(Game.dialogCover, 160, 20, 17);
                graphics.drawRegion(Game.dialogCover, 0, 0, Game.dialogCover.getWidth(), Game.dialogCover.getHeight(), 3, 160, 230, 33);

                // text has scrolled past the top: move on and start the fade
                if (introCounter - 40 >= introTextHeight)
                {
                    introCounter = 0;
                    phase = 1;
                    fadeState = 1;
                }

            default:
                break;

            case 1:
                Game.setState(0);
        }

        switch (fadeState)
        {
            case 1:
                // The overlay takes fadeAlpha in the top byte with zero colour bytes; from 255 it
                // runs 51 more frames down to 0 and is still drawn at 0, then the next step goes
                // below zero and ends the fade.
                if ((fadeAlpha -= 5) >= 0)
                {
                    MathUtil.fillRect(graphics, 0, 0, 320, 240, fadeAlpha << 24);
                }
                else
                {
                    fadeState = -1;
                }
        }
    }

    /**
     * Same effect as returnToMenu(): back to the menu list on the entry that opened the
     * sub-screen.
     */
    public static void resume()
    {
        selectedIndex = savedIndex;
        screenState = 0;
    }

    public static void paintCover(Graphics graphics)
    {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        MathUtil.fillScreen(graphics, -2147483648);
    }

    /**
     * The loader is given sprite set 34 only; enter() sets loading before calling this, and
     * paintBackground() draws nothing while loading is true.
     */
    public static void startLoading()
    {
        spriteSetsToLoad = new int[1];
        spriteSetsToLoad[0] = 34;
        (new LoadThread()).start();
    }

    /**
     * Draws the title prompt until the first key, then the menu list: row backgrounds, the cursor
     * and each entry's label sliding in from the left. It also builds the layout used by the
     * slide-out in paint() and clears entriesSlidingIn, which gates update().
     */
    private static void paintList(Graphics graphics)
    {
        // enter() puts the cursor on the first entry: the one chosen before stays
        if (itemImages == null || itemImages[0] == null)
        {
            int index = selectedIndex;
            short highlight = highlightIndex;
            enter();
            selectedIndex = index;
            highlightIndex = highlight;
        }

        if (!menuReady)
        {
            // The prompt image is hidden on every frame where blinkTick is a multiple of 8, one
            // frame in eight; it is loaded on first use and dropped after the key.
            ++blinkTick;

            if (blinkTick % 8 != 0)
            {
                if (renyiImage == null)
                {
                    renyiImage = MathUtil.loadImage("renyi");
                }

                graphics.drawImage(renyiImage, 160, 235, 33);
            }

            if (KeyState.isPressed())
            {
                menuReady = true;
                renyiImage = null;
            }
        }
        else if (menuReady)
        {
            // Empty entries are counted only while the count is zero, so a menu with no empty
            // entries is scanned again each frame.
            if (emptyCount == 0)
            {
                for (int i = 0; i < menuItems.length; ++i)
                {
                    if (menuItems[i] == null || menuItems[i].equals(""))
                    {
                        ++emptyCount;
                    }
                }
            }

            // The dimming overlay starts only after 15 frames in the ready state; reset() sets
            // delayCounter back to zero.
            if (delayCounter > 15)
            {
                MathUtil.fillScreen(graphics, -2147483648);
            }
            else
            {
                ++delayCounter;
            }

            int listTop = menuTopOffset + (emptyCount << 4);

            // Computed once per slide-out. With a 200 by 30 cursor image and 8 entries, menuHeight
            // is 240, clipX is 60 and clipY is 45 - 15 = 30. slideOffset starts at the full list
            // height when there are 8 entries or fewer.
            if (layoutDirty)
            {
                menuHeight = (menuItems.length - emptyCount) * cursorImage.getHeight();
                slideOffset = menuItems.length - emptyCount > 8 ? 0 : menuHeight;
                clipWidth = cursorImage.getWidth();
                clipX = 160 - cursorImage.getWidth() / 2;
                clipY = listTop - cursorImage.getHeight() / 2;
                layoutDirty = false;
            }

            // each entry: x offset, horizontal speed, arrived flag
            if (offsetsDirty)
            {
                itemOffsets = new short[menuItems.length][3];

                for (int i = 0; i < itemOffsets.length; ++i)
                {
                    // Entries start off-screen to the left, staggered by half the cursor width:
                    // with width 200 they start at 0, -100 and -200. Each frame the speed grows by
                    // 4, so an entry moves 4, 8, 12 pixels and has moved 24 pixels in total after
                    // three frames.
                    itemOffsets[i][0] = (short)(-(i - emptyCount > 0 ? i - emptyCount : i) * cursorImage.getWidth() / 2);
                    itemOffsets[i][1] = 0;
                    itemOffsets[i][2] = 0;
                }

                offsetsDirty = false;
            }

            int scrollY;

            // The list scrolls only once selectedIndex reaches 8, by 35 pixels per extra entry;
            // index 9 gives 35. With the eight-entry menu the index stays below 8, so the offset
            // is 0.
            if (selectedIndex - 8 + 1 > 0)
            {
                scrollY = (selectedIndex - 8) * itemSpacing;
            }
            else
            {
                scrollY = 0;
            }

            if (!transitioning)
            {
                // The clip covers 8 rows from 18 pixels above the list top; during the slide-out
                // the clip set by paint() is kept instead.
                graphics.setClip(0, listTop - 18, 320, itemSpacing * 8);
            }

            for (int i = 0; i < menuItems.length - emptyCount; ++i)
            {
                graphics.drawImage(cursorDimImage, 160, cursorImage.getHeight() * i + listTop - scrollY, 3);
            }

            // The cursor row uses highlightIndex, the visible position, so empty entries do not
            // leave gaps.
            graphics.drawImage(cursorImage, 160, highlightIndex * cursorImage.getHeight() + listTop - scrollY, 3);
            int emptySkipped = 0;

            for (int i = 0; i < menuItems.length; ++i)
            {
                if (itemOffsets[i][2] == 0)
                {
                    itemOffsets[i][1] += 4;
                    itemOffsets[i][0] += itemOffsets[i][1];
                }

                // When the last entry has arrived, entriesSlidingIn is cleared, which is what lets
                // update() accept menu input.
                if (itemOffsets[itemOffsets.length - 1][2] == 1)
                {
                    entriesSlidingIn = false;
                }

                // emptySkipped counts the empty entries up to and including i, so i - emptySkipped
                // is the entry's visible row.
                if (menuItems[i] == null || menuItems[i].equals(""))
                {
                    ++emptySkipped;
                }

                // An entry counts as arrived once it passes x 182, and from then on it is drawn at
                // the centre, x 160.
                if (itemOffsets[i][0] > 182)
                {
                    itemOffsets[i][2] = 1;
                }

                // Text is drawn only for a non-empty entry whose strip is missing.
                if (menuItems[i] != null && !menuItems[i].equals("") && itemImages[i] == null)
                {
                    TextPainter.drawString(graphics, menuItems[i], itemOffsets[i][0] > 179 ? 160 : itemOffsets[i][0], (i - emptySkipped - 1) * cursorDimImage.getHeight() + listTop + cursorImage.getHeight() - 5 - scrollY, 17, 16711680);
                }
                else if (itemImages[i] != null)
                {
                    // While an entry is still moving, a second copy is drawn 8 pixels behind it.
                    if (itemOffsets[i][2] == 0)
                    {
                        graphics.drawImage(itemImages[i], itemOffsets[i][0] - 8, (i - emptySkipped) * cursorImage.getHeight() + listTop - scrollY, 3);
                    }

                    graphics.drawImage(itemImages[i], itemOffsets[i][0] > 182 ? 160 : itemOffsets[i][0], (i - emptySkipped) * cursorImage.getHeight() + listTop - scrollY, 3);
                }
            }
        }
    }

    /**
     * Sets up the hero-selection screen: it loads both scrolling layers, places the second copy of
     * each layer right after the first, and starts the sprite in phase 2 with heroEntering set. It
     * reloads the backdrop and clears the hero unlock flags when the slot check fails. It then
     * builds the detail text for hero 0 or the hero last chosen.
     */
    public static void init()
    {
        heroEntering = true;

        for (int i = 0; i < battleImages.length; ++i)
        {
            // Layer images are loaded by name as battle/b0 and battle/b1.
            battleImages[i] = MathUtil.loadImage("battle/b" + String.valueOf(i));
            scrollPositions[i][0] = 32;
        }

        scrollPositions[0][1] = (short)(battleImages[0].getWidth() + 32);
        scrollPositions[1][1] = (short)(battleImages[1].getWidth() + 32);
        tickCounter = 0;
        battlePhase = 2;
        heroSprite = Game.spriteSets[34];
        // cleanup() dropped the backdrop when play started; play may come back here
        backgroundImage = MathUtil.loadImage("fengmian", backgroundImage);

        if (!SaveData.checkSlot(SaveData.groupKey, SaveData.slot))
        {
            for (int i = 0; i < SaveData.unlockedHeroes.length; ++i)
            {
                SaveData.unlockedHeroes[i] = false;
                SaveData.heroUnlocks[i] = false;
            }
        }

        SaveData.checkSlot(SaveData.mainGroup, 6);
        Achievements.achieved[0] = true;
        detailText = buildInfoText();
    }

    /**
     * Draws nothing while sprite set 34 is loading. Otherwise it prepares the sprite sets, draws
     * and advances sprite set 34 in battlePhase, then draws the backdrop at the origin after the
     * sprite.
     */
    private static void paintBackground(Graphics graphics)
    {
        if (!loading)
        {
            SpriteAnim.initAll(Game.spriteConfig);
            Game.spriteSets[34].draw(graphics, battlePhase, spriteOffset, 160, 120, false, null);
            Game.spriteSets[34].update((short)battlePhase, spriteOffset);
            graphics.drawImage(backgroundImage, 0, 0, 20);
        }
    }

    /**
     * Releases the layer images and the hero sprite and resets the counters, so paintBattle()
     * needs init() again before its next use.
     */
    public static void reset()
    {
        for (int i = 0; i < battleImages.length; ++i)
        {
            battleImages[i] = null;
        }

        tickCounter = 0;
        selectedHero = 0;
        battlePhase = 0;
        delayCounter = 0;
        heroSprite = null;
    }

    /**
     * Handles hero-selection keys in order of priority: the unlock prompt, then dismissing an open
     * message, then normal selection. Confirm checks the hero and the slot flags and enters play
     * in one of several ways; left and right change the hero and restart both animations.
     */
    public static void handleInput()
    {
        if (unlockPrompt)
        {
            if (KeyState.matches(131072))
            {
                unlockPrompt = false;
            }

            if (KeyState.matches(327680))
            {
                // Confirming the prompt switches to state 9 with its enabled flag.
                GameState.changeState((byte) 9, GameState.enabledFlags[9]);
                unlockPrompt = false;
            }
        }
        else if (PlayerStats.hasMessage && Overlay.visible && KeyState.isPressed())
        {
            PlayerStats.hasMessage = false;
            Overlay.hide();
        }
        else
        {
            if (KeyState.matches(131072))
            {
                KeyState.reset();

                // Both cases go to state 17; the slot name picks panel 31 or 30.
                if (!Game.slotNames[Game.selectedSlot].startsWith("0") && !Game.slotNames[Game.selectedSlot].equals("QQ"))
                {
                    Game.setState(17);
                    PlayerStats.open(31);
                }
                else
                {
                    Game.setState(17);
                    PlayerStats.open(30);
                }
            }

            if (KeyState.matches(327680))
            {
                // heroIndex is one-based, so hero 0 becomes 1.
                Game.heroIndex = (short)(selectedHero + 1);
                // A hero counts as unlocked if either flag array marks it.
                boolean isUnlocked = GameState.progressFlags[selectedHero] | SaveData.heroUnlocks[selectedHero];

                // Trace for a locked hero: the prompt opens when the slot is unlocked, and the
                // trial message shows when it is not. In a locked slot, an unlocked hero other
                // than hero 0 also gets the trial message, so only hero 0 goes on.
                if (!isUnlocked && Game.unlocked[SaveData.slot - 1])
                {
                    unlockPrompt = true;
                    return;
                }

                if (!isUnlocked && !Game.unlocked[SaveData.slot - 1] || !Game.unlocked[SaveData.slot - 1] && selectedHero != 0)
                {
                    PlayerStats.message = "Cửa ải chơi thử chưa hoàn thành!";
                    PlayerStats.hasMessage = true;
                    return;
                }

                if (isUnlocked)
                {
                    // The first confirm enters the selected slot's state directly and sets
                    // confirmStage to 1; later confirms rebuild the level data first.
                    if (confirmStage == 0)
                    {
                        Game.levelsA[Game.currentIndex] = 0;
                        Game.setState(Game.selectedSlot);
                        confirmStage = 1;
                        cleanup();
                    }
                    else
                    {
                        if (SaveData.checkSlot(SaveData.altGroup, PlayerStats.slotCode))
                        {
                            // These are plain reference assignments, so the active arrays and
                            // their backups become the same arrays and later writes change both.
                            Game.levelsA = Game.levelsBackup;
                            Game.flagsA = Game.flagsBackup;
                            Game.countsA = Game.countsBackup;
                            Game.levelsA[Game.currentIndex] = 0;
                        }
                        else
                        {
                            // Without saved data, the first three level, flag and count entries
                            // are zeroed.
                            for (int i = 0; i < 3; ++i)
                            {
                                Game.levelsA[i] = 0;
                                Game.flagsA[i] = false;
                                Game.countsA[i] = 0;
                            }
                        }

                        if (SaveData.checkSlot(SaveData.groupKey, SaveData.slot))
                        {
                            // The two names then refer to one array; otherwise a fresh all-false
                            // array sized to heroSlots is used.
                            SaveData.unlockedHeroes = SaveData.heroUnlocks;
                        }
                        else
                        {
                            SaveData.unlockedHeroes = new boolean[Config.heroSlots.length];
                        }

                        SaveData.checkSlot(SaveData.roleStore, SaveData.slot);

                        // Saved data for the hero loads the slot, otherwise the slot state starts
                        // without it; cleanup() frees the menu images in both cases.
                        if (SaveData.checkSlot(SaveData.mainGroup, Game.heroIndex))
                        {
                            Game.loadSlot(Game.selectedSlot);
                            cleanup();
                        }
                        else
                        {
                            Game.setState(Game.selectedSlot);
                            cleanup();
                        }
                    }
                }
                else
                {
                    PlayerStats.message = "Nhân vật chưa kích hoạt!";
                    PlayerStats.hasMessage = true;
                }
            }

            // Either key moves to the previous hero with wrap-around; phase 4 and zeroed offsets
            // restart both animations, and the detail text is rebuilt for the new hero.
            if (KeyState.matches(4) || KeyState.matches(1))
            {
                --selectedHero;

                if (selectedHero < 0)
                {
                    selectedHero = (short)(Config.heroInfo.length - 1);
                }

                battlePhase = 4;
                heroSwitching = true;
                spriteOffset[0] = spriteOffset[1] = labelOffset[0] = labelOffset[1] = 0;
                detailText = buildInfoText();
            }

            // Moves to the next hero with wrap-around, using phase 5 for the switch animation.
            if (KeyState.matches(8) || KeyState.matches(2))
            {
                ++selectedHero;

                if (selectedHero > Config.heroInfo.length - 1)
                {
                    selectedHero = 0;
                }

                battlePhase = 5;
                heroSwitching = true;
                spriteOffset[0] = spriteOffset[1] = labelOffset[0] = labelOffset[1] = 0;
                detailText = buildInfoText();
            }
        }
    }

    public static void resetState()
    {
        phase = 0;
    }

    public static void loadCover()
    {
        Game.dialogCover = MathUtil.loadImage("dialogCover", Game.dialogCover);
    }

    /**
     * Key 16 restarts the fade and moves the intro on a phase; once the phase is past 0 the game
     * switches to Game.idleScreen.
     */
    public static void updateTransition()
    {
        if (KeyState.matches(16))
        {
            fadeAlpha = 255;
            fadeState = 1;
            introCounter = 0;
            ++phase;
        }

        if (phase > 0)
        {
            Game.setState(Game.idleScreen);
        }
    }

    /**
     * Drops both page images and the array itself, then goes back to the menu with the scroll
     * limit cleared; update() makes a new array the next time entry 7 runs.
     */
    private static void clearImages()
    {
        for (int i = 0; i < 2; ++i)
        {
            wonderImages[i] = null;
        }

        wonderImages = null;
        screenState = 0;
        scrollLimit = 0;
    }

    private static void returnToMenu()
    {
        selectedIndex = savedIndex;
        screenState = 0;
    }

    /**
     * Drops the image cache and the backdrop before play starts and asks for a collection; init()
     * reloads the backdrop when this screen is used again.
     */
    private static void cleanup()
    {
        loadStep = 0;
        MathUtil.cache = null;
        backgroundImage = null;
        System.gc();
    }

    /**
     * Builds the hero detail text and sets activated, which paintBattle() reads. With saved data,
     * activated needs the hero unlocked and unlockFlags[6], and the text shows the slot's rank,
     * the kill count and how many achievements are set. Without it, activated needs only the hero
     * unlocked, and zero stats follow only in that case. Each part after the first starts with
     * '&'.
     */
    private static String buildInfoText()
    {
        activated = false;
        int achieved = 0;
        StringBuffer sb = new StringBuffer();

        if (SaveData.checkSlot(SaveData.mainGroup, selectedHero + 1))
        {
            // Both branches mark hero 0 as unlocked, so hero 0 always counts as unlocked after
            // this call.
            SaveData.heroUnlocks[0] = true;

            if (SaveData.heroUnlocks[selectedHero] || GameState.progressFlags[selectedHero])
            {
                if (GameState.unlockFlags[6])
                {
                    activated = true;
                }
            }

            sb.append(Config.heroInfo[selectedHero][1]);
            sb.append("&Cấp bậc:" + SaveData.dataEntries[SaveData.slot - 1].ranks[0]);
            sb.append("&Địch nhân giết được:" + Game.killCount);

            // Counts the set achievement flags; with three set, the last part reads the label
            // followed by 3.
            for (int i = 0; i < Achievements.achieved.length; ++i)
            {
                if (Achievements.achieved[i])
                {
                    ++achieved;
                }
            }

            sb.append("&Danh hiệu đạt được:" + achieved);
        }
        else
        {
            SaveData.heroUnlocks[0] = true;
            sb.append(Config.heroInfo[selectedHero][1]);

            if (SaveData.heroUnlocks[selectedHero] || GameState.progressFlags[selectedHero])
            {
                activated = true;
            }

            if (activated)
            {
                sb.append("&Cấp bậc: 1");
                sb.append("&Địch nhân giết được: 0");
                sb.append("&Danh hiệu đạt được: 0");
            }
        }

        return sb.toString();
    }
}
