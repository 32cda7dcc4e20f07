package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garsario.channel.LTSMS;

/**
 * The game canvas and its static state: the main loop, the screens and the key handling.
 */
public final class Game extends Canvas implements Runnable {

    // ---- start, loop, screens and menus ----

    /** The screen of the intro; it leaves to idleScreen. */
    public static final byte INTRO = 1;
    /** The length of one frame the loop aims at, in ms. */
    public static final int FRAME_MS = 50;

    public static Game instance;
    /** The screen shown: 0 main menu, 1 intro, 4 play, 8 scripted play, 17 pages, 20 hero select. */
    public static byte state = INTRO;
    /** The purchase dialog (19) shows over state. */
    public static boolean dialogShown;
    /** The last raw key code pressed (-1 none). */
    public static int keyCode = -1;
    /** The length of the last frame in ms. */
    public static int frameTime = FRAME_MS;
    public static long frameCounter;
    public static long startFrame;
    public static boolean soundEnabled = false;
    public static boolean gameRunning = true;
    public static boolean exitRequested = false;
    /** The screen the intro leaves to. */
    public static byte idleScreen = 0;
    /** The screen a chosen hero starts in. */
    public static byte selectedSlot = 4;
    /** The chosen hero, counted from 1 (0 none). */
    public static short heroIndex;
    public static boolean inGame;
    public static int currentIndex;
    public static int selectedIndex = -1;
    public static byte rewardPending;
    public static byte gameMode;
    public static boolean channelReady = false;
    /** Stage progress of the current run and its saved copy. */
    public static int[] levelsA = new int[3];
    public static boolean[] flagsA = new boolean[3];
    public static int[] countsA = new int[3];
    public static int[] levelsBackup = new int[3];
    public static boolean[] flagsBackup = new boolean[3];
    public static int[] countsBackup = new int[3];
    /** Per save slot: the full game opened. */
    public static boolean[] unlocked = new boolean[SaveData.SLOTS];
    /** Per save slot: which hints were shown. */
    public static boolean[][] hintsShown = new boolean[SaveData.SLOTS][24];
    /** Distributor codes: "00" none, "QQ" the game centre. */
    public static String[] slotNames = {"00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00", "00"};
    public static String[] regionCodes = {"00"};
    public static int region = 0;
    public static String[] nameList = {"00"};
    public static int nameIndex = 0;
    /** Tutorial hints, key sequences and the closing text. */
    public static String[] texts = new String[0];
    /** The help text. */
    public static String[] helpTexts = {
        "Điều khiển:&Phím 2/4/6/8 hoặc mũi tên: di chuyển.&Phím 5 hoặc phím giữa: tấn công, xác nhận.&Phím 1, 3, 7, 9: dùng kỹ năng.&Phím * và #: đổi kỹ năng, vật phẩm.&Phím mềm trái: xác nhận, trình đơn.&Phím mềm phải: trở về.&Cách chơi:&Đánh bại mọi quân địch để qua ải.&Nhặt vàng và vật phẩm, lên cấp để học kỹ năng mới.&Phím 0 bỏ qua đoạn mở đầu."
    };
    /** The about text. */
    public static String[] aboutTexts = {
        "Trò chơi hành động nhập vai, chiến trường Hợp Phì thời Tam quốc. Phiên bản 1.0. Mọi thắc mắc xin liên hệ nhà cung cấp dịch vụ."
    };
    public static Image dialogCover;
    public static Image arrowImage;
    public static String labelText = "";
    public static int labelColor = 16777215;
    public static String[] textLines;
    /** Per item id: the count held, and its kind (0: saved with the progress). */
    public static short[] itemCounts;
    public static short[] itemKinds;

    private static Image buffer;

    public Game()
    {
        setFullScreenMode(true);
        instance = this;
        MainMenu.loadCover();
        MainMenu.resetState();
    }

    public static void setState(int screen)
    {
        if (screen == 19)
        {
            if (!dialogShown)
            {
                dialogShown = true;
                keyCode = -1;
            }
            return;
        }

        if (dialogShown)
        {
            dialogShown = false;
            if (screen == state)
            {
                return;
            }
        }

        byte old = state;
        state = (byte) screen;

        if (old == 20 && state != 20)
        {
            MainMenu.reset();
        }

        if (state == INTRO)
        {
            MainMenu.loadCover();
            MainMenu.resetState();
        }
        else if (state == 20)
        {
            MainMenu.init();
        }
        else if (state == 0 && old != 0)
        {
            MainMenu.enter();
        }
    }

    /** The exit prompt is confirmed: the game ends and the MIDlet quits. */
    public static void quit()
    {
        gameRunning = false;
    }

    /** A run starts from the menu (new or continued): its progress starts empty. */
    public static void startGame()
    {
        inGame = true;
        currentIndex = 0;
        player = null;
        stageLoaded = false;
        gold = 0;
        killCount = 0;
        for (int i = 0; i < levelsA.length; ++i)
        {
            levelsA[i] = 0;
            flagsA[i] = false;
            countsA[i] = 0;
        }
    }

    /**
     * Goes into the given screen with the hero's save loaded (SaveData.checkSlot of the hero's record
     * has just filled SaveData.dataEntries): its level, progress, gold and kills, his skill points,
     * skills, inventory and gear (the worn pieces put on again).
     */
    public static void loadSlot(int screen)
    {
        SaveData entry = SaveData.dataEntries[SaveData.slot - 1];
        setState(screen);
        // The same hero plays on as he is (skills, points, gear); startStage builds another.
        startStage();
        player.stats[0] = entry.ranks[0];
        player.progress = entry.ranks[1];
        player.stats[11] = entry.points;
        player.skills = entry.skills;
        player.inventory = entry.inventory;
        player.equippedItems = entry.gear;
        for (int i = 0; i < entry.skills.length; ++i)
        {
            player.skillIds[i] = (short) entry.skills[i].getSkillId();
        }
        for (Enumeration e = player.equippedItems.elements(); e.hasMoreElements();)
        {
            ActionItem item = (ActionItem) e.nextElement();
            if (item.data[6] == 1)
            {
                item.data[6] = 0;
                player.equipItem(item);
            }
        }
        player.tickSkillProgress();
        player.recalcStats((byte) 0);
        gold = entry.gold;
        killCount = entry.kills;
    }

    /**
     * Called by GameState.saveProgress, with null, before it writes; nothing in the code tells what
     * the call prepares.
     */
    public static void prepareSave(Object o)
    {
    }

    /**
     * After a purchase's reward: keeps the hero's save and the slot's.
     */
    public static void refresh()
    {
        PlayerStats.saveGame();
    }

    public static void setMode(int mode)
    {
        gameMode = (byte) mode;
    }

    /**
     * With channelReady (the channel flag of /bin/l1.bin), a run needs a stored purchase channel:
     * while there is none and the prompt was not dismissed, the menu's channel prompt opens.
     */
    public static boolean checkChannel()
    {
        if (MainMenu.channelState == 2 || !LTSMS.isNeedInitChannel())
        {
            return false;
        }
        MainMenu.channelState = 0;
        MainMenu.needChannelInit = true;
        return true;
    }

    public static boolean contains(short[] values, short v)
    {
        for (int i = 0; i < values.length; ++i)
        {
            if (values[i] == v)
            {
                return true;
            }
        }
        return false;
    }

    /** Clears the screen to the frame colour; kind picks the frame (0 the menu's). */
    public static void drawFrame(Graphics g, int kind)
    {
        g.setClip(0, 0, 320, 240);
        g.setColor(0x101828);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0x806030);
        g.drawRect(1, 1, 317, 237);
    }

    /** The two soft key labels in the bottom corners; bg -1 draws no backdrop. */
    public static void drawSoftKeys(Graphics g, String left, String right, int color, int bg)
    {
        Font f = g.getFont();
        int h = f.getHeight();
        if (bg != -1)
        {
            g.setColor(bg);
            if (left != null)
            {
                g.fillRect(0, 240 - h - 2, f.stringWidth(left) + 6, h + 2);
            }
            if (right != null)
            {
                g.fillRect(320 - f.stringWidth(right) - 6, 240 - h - 2, f.stringWidth(right) + 6, h + 2);
            }
        }
        g.setColor(color);
        if (left != null)
        {
            g.drawString(left, 3, 239, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right != null)
        {
            g.drawString(right, 317, 239, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    protected void keyPressed(int raw)
    {
        keyCode = raw;
        int code = Math.abs(raw);
        // A running tutorial takes each key; with stop-on-error it refuses a wrong one.
        if (Tutorial.initialized && !Tutorial.instance.handleKey(code))
        {
            return;
        }
        KeyState.enqueue(KeyState.lastKeys |= KeyState.keyToMask(code));
    }

    protected void keyReleased(int raw)
    {
        int code = Math.abs(raw);
        KeyState.enqueue(KeyState.lastKeys &= ~KeyState.keyToMask(code));
    }

    /** One frame: input, then the screen's update, then its drawing. */
    public static void tick(Graphics g)
    {
        ++frameCounter;
        KeyState.update();

        if (dialogShown)
        {
            GameState.updateState();
            if (dialogShown)
            {
                GameState.paintMessage(g, (short) 320, (short) 240);
                return;
            }
        }

        switch (state)
        {
            case 0:
                MainMenu.update();
                if (state == 0 && !dialogShown)
                {
                    MainMenu.paint(g);
                }
                break;
            case INTRO:
                MainMenu.updateTransition();
                if (state == INTRO)
                {
                    MainMenu.paintIntro(g);
                }
                break;
            case 4:
            case 8:
                updatePlay();
                paintPlay(g);
                break;
            case 17:
                PlayerStats.update();
                PlayerStats.paint(g);
                break;
            case 20:
                MainMenu.handleInput();
                if (state == 20 && !dialogShown)
                {
                    MainMenu.paintBattle(g);
                }
                break;
        }
    }

    protected void paint(Graphics g)
    {
        if (buffer != null)
        {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void run()
    {
        buffer = Image.createImage(320, 240);
        Graphics g = buffer.getGraphics();
        long last = System.currentTimeMillis();
        startFrame = frameCounter;
        while (gameRunning && !exitRequested)
        {
            long begin = System.currentTimeMillis();
            frameTime = (int) (begin - last);
            last = begin;
            try
            {
                g.setClip(0, 0, 320, 240);
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
                g.setFont(Config.smallFont);
                tick(g);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - begin;
            if (spent < FRAME_MS)
            {
                try
                {
                    Thread.sleep(FRAME_MS - spent);
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }
        CMIDlet.instance.quit();
    }

    // ---- play: entities, level, camera, stage ----

    /** The hero in play; also entities[0]. */
    public static Player2 player;
    /** Everything in the level by slot; may hold nulls, and entities flagged 8192 (gone). */
    public static GameEntity[] entities = new GameEntity[48];
    /** Slots of the enemies (and turrets) that attacks look for. */
    public static short[] enemyIndices = new short[48];
    public static int enemyCount;
    /** Slots of the objects that attacks look for. */
    public static short[] objectIndices = new short[48];
    public static int objectCount;
    public static TileMap tileMap;
    public static int cameraX;
    public static int cameraY;
    static GameEntity followed;
    static int followLag = 1;
    static int shakeStrength;
    static int shakeTime;
    static int shakeX;
    static int shakeY;
    static int flashTime;
    /** The stage under way: its flags and rounds (Rounds.current is the round). */
    public static Rounds stage = new Rounds();
    /** Sprite sets by sprite id (set 34 is the menu's, loaded by LoadThread). */
    public static SpriteAnim[] spriteSets = new SpriteAnim[96];
    /** The same array: the sprite data by sprite id that play reads hit levels and boxes from. */
    public static SpriteAnim[] characterDefs = spriteSets;
    /** Sprite ids that SpriteAnim.initAll loads when missing; set when a stage starts. */
    public static short[] spriteConfig;
    /** The sprite set that effects come from. */
    public static short effectSheet = 60;
    /** FloatingText in the level. */
    public static Vector floatingTexts = new Vector();
    public static Image comboBarImage;
    public static boolean messagePending;
    public static String messageText;
    /** Set each time the hero takes a hit. */
    public static boolean playerHit;
    /** [44] above 0: the hero cannot die. */
    public static short[] cheats = new short[48];
    /** Whether a held Fire key row may grab (action 18 from a kind-1 row). */
    public static boolean grabEnabled = true;
    /** 4 reads the fighting keys; anything else gives no action. */
    public static int inputMode = 4;
    public static int gold;
    public static int bonus;
    public static int killCount;
    /** Bits 2, 32, 64, 128: what makes a record not clean (refreshStatus). */
    public static int statusFlags;
    /** 1 for a clean record. */
    public static byte statusClear = 1;
    /** 0 while the stage runs, 1 cleared, 2 the hero died. */
    public static int stageResult;
    /** The level file /lvl/N.txt played. */
    public static int levelId = 1;
    static boolean stageLoaded;
    static int loadedHero = -1;
    static int clearTimer;
    static short[] introScript;
    static boolean introScriptLoaded;

    public static GameEntity findEntity(int slot)
    {
        if (slot < 0 || slot >= entities.length)
        {
            return null;
        }
        return entities[slot];
    }

    /**
     * A free slot: an empty one, else one whose entity is gone (8192); -1 when none.
     */
    public static int findFreeSlot()
    {
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i] == null)
            {
                return i;
            }
        }
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i] != player && entities[i].hasFlag(8192))
            {
                unregister(i);
                entities[i] = null;
                return i;
            }
        }
        return -1;
    }

    /**
     * A new entity of kind data[0] (1 Enemy, 2 TurretUnit, 3 Projectile, 4 and 13 Explosion)
     * with attrs from data. With place, it takes a slot (null when none is free). It is not reset
     * and not yet shown (flags 8, 16).
     */
    public static GameEntity spawnEntity(short[] data, boolean place)
    {
        GameEntity e;
        switch (data[0])
        {
            case 1:
                e = new Enemy();
                break;
            case 2:
                e = new TurretUnit();
                break;
            case 3:
                e = new Projectile();
                break;
            case 4:
            case 13:
                e = new Explosion();
                break;
            default:
                return null;
        }
        if (data.length > e.attrs.length)
        {
            e.attrs = new short[data.length];
        }
        System.arraycopy(data, 0, e.attrs, 0, data.length);
        if (place && !placeInSlot(e))
        {
            return null;
        }
        return e;
    }

    /**
     * A copy of template (attrs, stats, direction), shown and active; with place it takes a slot.
     */
    public static GameEntity cloneEntity(GameEntity template, boolean place)
    {
        GameEntity e;
        try
        {
            e = (GameEntity) template.getClass().newInstance();
        }
        catch (Exception ex)
        {
            return null;
        }
        e.attrs = new short[template.attrs.length];
        System.arraycopy(template.attrs, 0, e.attrs, 0, e.attrs.length);
        if (template.stats != null)
        {
            e.stats = new short[template.stats.length];
            System.arraycopy(template.stats, 0, e.stats, 0, e.stats.length);
        }
        e.direction = template.direction;
        e.facing = template.facing;
        e.groupId = template.groupId;
        e.setFlag(16);
        e.setFlag(8);
        if (place && !placeInSlot(e))
        {
            return null;
        }
        return e;
    }

    static boolean placeInSlot(GameEntity e)
    {
        int slot = findFreeSlot();
        if (slot == -1)
        {
            return false;
        }
        entities[slot] = e;
        e.attrs[1] = (short) slot;
        if (e instanceof Enemy || e instanceof TurretUnit)
        {
            enemyIndices[enemyCount++] = (short) slot;
        }
        return true;
    }

    private static void unregister(int slot)
    {
        enemyCount = removeIndex(enemyIndices, enemyCount, slot);
        objectCount = removeIndex(objectIndices, objectCount, slot);
    }

    private static int removeIndex(short[] list, int count, int slot)
    {
        for (int i = 0; i < count; i++)
        {
            if (list[i] == slot)
            {
                System.arraycopy(list, i + 1, list, i, count - i - 1);
                return count - 1;
            }
        }
        return count;
    }

    /**
     * A level row {group, attrs...}: spawned in a slot, grouped, reset and shown.
     */
    static GameEntity placeEntity(short[] row)
    {
        short[] data = new short[row.length - 1];
        System.arraycopy(row, 1, data, 0, data.length);
        GameEntity e = spawnEntity(data, true);
        if (e != null)
        {
            e.groupId = row[0];
            e.saveState();
            e.resetState();
            e.setFlag(16);
            e.setFlag(8);
        }
        return e;
    }

    /**
     * Puts the camera's top left at x, y, kept inside the level.
     */
    public static void moveCamera(int x, int y)
    {
        int maxX = tileMap == null ? 0 : tileMap.getPixelWidth() - 320;
        int maxY = tileMap == null ? 0 : tileMap.getPixelHeight() - 240;
        cameraX = x < 0 ? 0 : (x > maxX ? (maxX < 0 ? 0 : maxX) : x);
        cameraY = y < 0 ? 0 : (y > maxY ? (maxY < 0 ? 0 : maxY) : y);
    }

    /**
     * The camera follows e, closing 1/lag of the distance each frame.
     */
    public static void followEntity(GameEntity e, int lag)
    {
        followed = e;
        followLag = lag < 1 ? 1 : lag;
    }

    public static void shakeScreen(int strength, int ms)
    {
        shakeStrength = strength;
        shakeTime = ms;
    }

    /**
     * A full-screen white flash for ms; every kind flashes the same.
     */
    public static void startEffect(int kind, int ms)
    {
        flashTime = ms;
    }

    public static void refreshStatus()
    {
        statusFlags = 0;
        if (cheats[44] > 0)
        {
            statusFlags |= 2;
        }
    }

    /**
     * Ends the stage: 1 cleared, 2 the hero died (the caller opens the game-over page).
     */
    public static void finishStage(int result)
    {
        stageResult = result;
        clearTimer = 0;
        if (result == 1)
        {
            // Cleared unhurt: group 1; within 30 s: group 2.
            if (player.damageTaken == 0)
            {
                Achievements.checkGroup((byte) 1);
            }
            if (Notifier.playTime - player.lastTick <= 30000)
            {
                Achievements.checkGroup((byte) 2);
            }
        }
        KeyState.active = false;
    }

    /**
     * Loads level levelId and puts the hero (Game.heroIndex; kept when the same hero plays on) at
     * its start; the hero walks in (state 100) while the game is in state 8.
     */
    public static void startStage()
    {
        entities = new GameEntity[48];
        enemyCount = 0;
        objectCount = 0;
        floatingTexts.removeAllElements();
        Effects.clear();
        EntityList.pickups.removeAllElements();
        EntityList.spawned.removeAllElements();
        GameEntity.frozen = false;
        GameEntity.pendingMoves = 0;
        Rounds.current = 0;
        stage = new Rounds();
        stageResult = 0;
        clearTimer = 0;
        introScript = null;
        introScriptLoaded = false;
        Projectile.templateId = -1;
        Projectile.explosionTemplateId = -1;
        short[] start = LevelLoader.load("/lvl/" + levelId + ".txt");
        SpriteAnim.initAll(spriteConfig);
        if (player == null || loadedHero != heroIndex)
        {
            player = new Player2();
            for (int i = 0; i < 5; i++)
            {
                player.attrs[23 + i] = start[2 + i];
            }
            player.resetState();
        }
        else
        {
            player.stats[2] = player.stats[3];
            player.stats[4] = player.stats[5];
        }
        loadedHero = heroIndex;
        // The stage's titles (Achievements groups 1 and 2) look at the hurt and the time from here.
        player.damageTaken = 0;
        player.lastTick = Notifier.playTime;
        player.clearFlag(8192);
        player.clearFlag(16384);
        player.setFlag(16);
        player.setFlag(8);
        player.attrs[1] = 0;
        entities[0] = player;
        player.setPosition((short) (start[0] - 60), start[1]);
        player.destX = start[0];
        player.destY = start[1];
        player.destDirection = 1;
        player.blockedSteps = 0;
        player.facing = 1;
        player.changeState((short) 100);
        player.setFlag(2048);
        ++GameEntity.pendingMoves;
        followEntity(player, 4);
        moveCamera(start[0] - 160, start[1] - 160);
        if (comboBarImage == null)
        {
            try
            {
                comboBarImage = Image.createImage("/combo.png");
            }
            catch (Throwable t)
            {
                comboBarImage = null;
            }
        }
        // The slot's first stage teaches the keys (hint 0 marks it done).
        if (!hintsShown[SaveData.slot - 1][0])
        {
            hintsShown[SaveData.slot - 1][0] = true;
            Tutorial.begin(Tutorial.STEPS, Tutorial.TEXTS);
        }
        stage.startRound();
        stageLoaded = true;
        if (state != 8)
        {
            setState(8);
        }
    }

    /**
     * One frame of play (states 4 and 8).
     */
    static void updatePlay()
    {
        if (!stageLoaded || loadedHero != heroIndex || stageResult == 2 && player.stats[2] <= 0)
        {
            startStage();
        }
        else if (stageResult == 2)
        {
            // Revived (the revive purchase refilled HP): play on.
            stageResult = 0;
            player.clearFlag(8192);
            player.clearFlag(16384);
            player.setFlag(16);
            player.setFlag(8);
            player.changeState((short) 0);
        }
        if (stageResult == 1)
        {
            if (++clearTimer > 40)
            {
                stageLoaded = false;
                // a cleared level completes the slot's trial; the hero's progress is kept
                unlocked[SaveData.slot - 1] = true;
                PlayerStats.saveGame();
                setState(20);
            }
            return;
        }
        if (state == 8 && GameEntity.pendingMoves <= 0)
        {
            // The walk-in is over: the stage's key script plays, then the fight starts.
            if (!introScriptLoaded)
            {
                introScriptLoaded = true;
                if (introScript != null)
                {
                    int[] keys = new int[introScript.length];
                    for (int i = 0; i < keys.length; i++)
                    {
                        keys[i] = introScript[i];
                    }
                    KeyState.loadScript(keys);
                }
            }
            if (!KeyState.active)
            {
                setState(4);
            }
        }
        // The left soft key opens the hero's skills (PlayerStats page 5).
        if (state == 4 && KeyState.matches(65536))
        {
            PlayerStats.open(5);
            setState(17);
            return;
        }
        if (!GameEntity.frozen)
        {
            for (int i = 0; i < entities.length; i++)
            {
                GameEntity e = entities[i];
                if (e == null || e.hasFlag(8192) || !e.hasFlag(16))
                {
                    continue;
                }
                e.updateFrame();
                // TurretUnit runs no animation clock of its own.
                if (e instanceof TurretUnit)
                {
                    e.animate();
                }
            }
            EntityList.updateSpawned();
            for (int i = enemyCount - 1; i >= 0; i--)
            {
                GameEntity e = entities[enemyIndices[i]];
                if (e == null || e.hasFlag(8192))
                {
                    unregister(enemyIndices[i]);
                }
            }
            if (stageResult == 0 && stage.update())
            {
                finishStage(1);
            }
        }
        if (followed != null)
        {
            int tx = followed.attrs[8] - 160;
            int ty = followed.attrs[9] - 160;
            moveCamera(cameraX + (tx - cameraX) / followLag, cameraY + (ty - cameraY) / followLag);
        }
        int ms = frameTime > 0 ? frameTime : FRAME_MS;
        if (shakeTime > 0)
        {
            shakeTime -= ms;
            shakeX = MathUtil.randomRange(-shakeStrength, shakeStrength);
            shakeY = MathUtil.randomRange(-shakeStrength, shakeStrength);
        }
        else
        {
            shakeX = 0;
            shakeY = 0;
        }
        if (flashTime > 0)
        {
            flashTime -= ms;
        }
        for (int i = floatingTexts.size() - 1; i >= 0; i--)
        {
            if (!((FloatingText) floatingTexts.elementAt(i)).update())
            {
                floatingTexts.removeElementAt(i);
            }
        }
        if (messagePending)
        {
            messagePending = false;
            floatingTexts.addElement(new FloatingText(13, messageText, player.attrs[8], player.attrs[9]));
        }
    }

    /**
     * Draws play: the level, the scene and the tutorial.
     */
    static void paintPlay(Graphics g)
    {
        paintBackground(g, 0);
        paintScene(g);
        if (Tutorial.initialized)
        {
            Tutorial.instance.render(g);
        }
    }

    /**
     * The ground under the scene (mode 0).
     */
    public static void paintBackground(Graphics g, int mode)
    {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        if (tileMap != null)
        {
            tileMap.paint(g, cameraX - shakeX, cameraY - shakeY);
        }
    }

    /**
     * The entities from back to front, drops, effects, floating texts and the hero's bars.
     */
    public static void paintScene(Graphics g)
    {
        if (!stageLoaded)
        {
            return;
        }
        GameEntity[] order = new GameEntity[entities.length];
        int count = 0;
        for (int i = 0; i < entities.length; i++)
        {
            GameEntity e = entities[i];
            if (e == null || e.hasFlag(8192) || !e.hasFlag(8))
            {
                continue;
            }
            int j = count++;
            while (j > 0 && order[j - 1].attrs[9] > e.attrs[9])
            {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = e;
        }
        for (int i = 0; i < count; i++)
        {
            GameEntity e = order[i];
            e.render(g, e.attrs[8] - cameraX + shakeX, e.attrs[9] - cameraY + shakeY);
        }
        EntityList.paintSpawned(g);
        Effects.paint(g);
        for (int i = 0; i < floatingTexts.size(); i++)
        {
            ((FloatingText) floatingTexts.elementAt(i)).paint(g);
        }
        if (player != null && player.stats != null)
        {
            paintBar(g, 6, 6, player.stats[2], player.stats[3], 0xE02020);
            paintBar(g, 6, 14, player.stats[4], player.stats[5], 0x2080F0);
            TextPainter.drawString(g, "Lv " + player.stats[0] + "  $" + gold, 110, 4, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        }
        if (stageResult == 1)
        {
            TextPainter.drawString(g, "Qua ải!", 160, 110, Graphics.TOP | Graphics.HCENTER, 0xFFFF00);
        }
        if (flashTime > 0 || playerHit)
        {
            playerHit = false;
            MathUtil.fillRect(g, 0, 0, 320, 240, flashTime > 0 ? 0x60FFFFFF : 0x30FF0000);
        }
    }

    private static void paintBar(Graphics g, int x, int y, int value, int max, int color)
    {
        int w = max <= 0 || value <= 0 ? 0 : value * 100 / max;
        g.setColor(0x202020);
        g.fillRect(x, y, 100, 6);
        g.setColor(color);
        g.fillRect(x, y, w > 100 ? 100 : w, 6);
    }


}
