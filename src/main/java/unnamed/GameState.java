/*
 * Holds static state for a numbered set of prompt states. It loads their texts, prices and
 * validity flags from a bundled binary resource, restores saved progress from a record store, and
 * then reads and checksums an encoded block from an application property or a second resource.
 * changeState picks a state and shows its text. paintMessage draws the prompt, and updateState
 * reacts to the ok and cancel keys according to messageMode: it starts a WorkerThread, applies the
 * state's effect, or calls finishState to return to the game. saveProgress and loadProgress write
 * and read one record in a fixed field order that must stay the same in both. Because every field
 * is static, the constructor sets up state that all callers share.
 */
package unnamed;

import com.garsario.channel.LTSMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

public final class GameState {
    private static String messageText;
    private static boolean loadedFlag = false;
    private static short panelWidth;
    private static short panelHeight;
    /**
     * Resource read by loadConfig; its sections must appear in exactly the order loadConfig reads
     * them.
     */
    private static String configPath = "/bin/l1.bin";

    /**
     * Per-state prices. loadConfig fills them, mread then overwrites the first n entries, and
     * applyPrices uses the first character of each.
     */
    public static int[] prices;

    /**
     * Per-state flag from the config; changeState only changes the game state for states whose
     * flag is true.
     */
    public static boolean[] boolValid;

    /**
     * Prompt text per state, indexed by currentState. applyPrices may change an entry's 'S'
     * characters, and mread may replace the first n entries.
     */
    public static String[] texts;

    /**
     * Entries that began with '#' in the config are stored as null.
     */
    public static String[] recommendTexts;
    /**
     * Only element 0 is read, as the switch that enables applyPrices.
     */
    private static int[] priceValues;
    private static String cpIDNum = null;
    private static String gameIDNum;
    private static String channelIDNum;
    public static short storedScore = 0;

    public static final String[] menuLabels = {"",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""};
    public static final boolean[] enabledFlags = {true, true, true, false, false, false, true, false, true, false};
    /**
     * Index into texts, boolValid, stateBytes and unlockFlags; it also selects the branch in
     * updateState and finishState.
     */
    public static byte currentState = 0;//상태값 모드
    /**
     * A true entry lets changeState leave the game state alone for a confirmed state; saveProgress
     * persists these flags.
     */
    public static boolean[] unlockFlags = new boolean[10];
    /**
     * Two flags per entry of Config.levels, persisted row by row.
     */
    public static boolean[][] resultFlags = new boolean[Config.levels.length][2];
    /**
     * changeState zeroes the chosen state's entry when it takes its else branch.
     */
    private static byte[] stateBytes = new byte[10];
    private static String recordStoreName = "";
    private static int savedInt = 0;//공용 저장 변수
    /**
     * Compared with the absolute value of Game.keyCode, so key codes -6 and 6 both match
     * cancelKey.
     */
    private static int cancelKey = 6;
    private static int okKey = 7;
    /**
     * One flag per level; case 9 of updateState sets entry heroIndex - 1 and saves at once.
     */
    public static boolean[] progressFlags = new boolean[Config.levels.length];
    /**
     * While true, paintMessage leaves out the row-4 hint.
     */
    private static boolean messageShown = false;
    /**
     * Mode 0 waits for ok or cancel, mode 1 starts the worker, mode 2 applies the state's effect
     * on ok, and mode 3 finishes on ok or goes back to mode 0 on cancel.
     */
    private static int messageMode = 0;
    /**
     * Lets mode 1 start only one WorkerThread; changeState and a key press in mode 3 set it back
     * to true.
     */
    private static boolean transitionPending = true;
    public static boolean pausedFlag = false;
    /**
     * While true, paintMessage draws nothing.
     */
    static boolean disabledFlag = false;
    private static int savedIndex = 0;
    private static int savedCounter = 0;
    /**
     * Last int of the config; a nonzero value sets Game.channelReady.
     */
    private static int channelFlag;
    private static MessageConnection messageConnection = null;

    public GameState() {
        // loadConfig creates texts, prices, priceValues and boolValid, which applyPrices and mread
        // index, so it must run first.
        loadConfig();
        loadProgress();
        // applyPrices runs before mread, so texts that mread replaces later do not get the 'S'
        // substitution.
        applyPrices();
        LTSMS.midlet = CMIDlet.instance;
        // The IDs come from loadConfig; the last two arguments equal cancelKey and okKey.
        LTSMS.initSMSInfo(cpIDNum, gameIDNum, channelIDNum, 6, 7);
        mread(CMIDlet.instance);
    }

    // XORs every byte of the text with every byte of the key
    private static final String xorString(String text, String key) {
        // XOR is associative, so the nested loop XORs each text byte with the XOR of all key
        // bytes. For example, key bytes 0x61 and 0x62 combine to 0x03, so text byte 0x41 becomes
        // 0x42.
        byte[] textBytes = text.getBytes();
        byte[] keyBytes = key.getBytes();
        for (int i = 0; i < textBytes.length; i++) {
            for (int k = 0; k < keyBytes.length; k++) {
                textBytes[i] = (byte) (keyBytes[k] ^ textBytes[i]);
            }
        }
        return new String(textBytes);
    }

    public static void saveProgress() {
        RecordStore store = null;
        try {
            // First tries to open the existing store without creating it; if that fails, store
            // stays null.
            store = RecordStore.openRecordStore(recordStoreName, false);
        } catch (Exception ex) {
            ;
        }

        if (store == null) {
            try {
                // A new store gets a one-byte placeholder so that record id 1 exists for the
                // setRecord call below.
                store = RecordStore.openRecordStore(recordStoreName, true);
                store.addRecord(new byte[]{0}, 0, 1);
            } catch (Exception ex) {
                ;
            }
        }

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteStream);
            int i = 0;

            try {
                // The field order here must match loadProgress exactly; any added or reordered
                // field needs the same change there.
                while (i < progressFlags.length) {
                    outputStream.writeBoolean(progressFlags[i]);
                    ++i;
                }

                Game.refreshStatus();
                Game.prepareSave((Object) null);
                // statusClear becomes 0 if Game.statusFlags has any of bits 2, 32, 64 or 128 set,
                // and 1 otherwise. For example, 33 contains 32 and gives 0, while 17 gives 1.
                if ((Game.statusFlags & 32) != 0 || (Game.statusFlags & 64) != 0 || (Game.statusFlags & 128) != 0 || (Game.statusFlags & 2) != 0) {
                    Game.statusClear = 0;
                } else {
                    Game.statusClear = 1;
                }

                outputStream.writeByte(Game.statusClear);
                outputStream.writeShort(storedScore);

                for (i = 0; i < resultFlags.length; ++i) {
                    for (int j = 0; j < resultFlags[i].length; ++j) {
                        outputStream.writeBoolean(resultFlags[i][j]);
                    }
                }

                for (i = 0; i < 10; ++i) {
                    outputStream.writeBoolean(unlockFlags[i]);
                }

                for (i = 0; i < 10; ++i) {
                    outputStream.writeByte(stateBytes[i]);
                }

                outputStream.writeInt(savedInt);

                // Only counts for items of kind 0 are stored, so the record length depends on
                // Game.itemKinds, which must be the same when loadProgress reads the record.
                for (i = 0; i < Game.itemCounts.length; ++i) {
                    if (Game.itemKinds[i] == 0) {
                        outputStream.writeShort(Game.itemCounts[i]);
                    }
                }
            } catch (IOException ex) {
                // An IOException stops writing here, but the partial buffer is still stored below.
                ex.printStackTrace();
            }

            outputStream.close();
            byte[] bytes = byteStream.toByteArray();
            // Overwrites record 1 in place; any exception here, including one from a null store,
            // is only printed.
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
            byteStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void changeState(byte state, boolean val) {
        // Each call restarts the prompt: keys are cleared, the counter is zeroed, the worker guard
        // is re-armed, and mode 0 shows this state's text.
        currentState = state;
        KeyState.reset();
        KeyState.lastKeys = 0;
        savedCounter = 0;
        transitionPending = true;
        setMessage(0, texts[currentState], false);
        // If boolValid is false, only the prompt text is set and the game state stays as it is.
        if (boolValid[currentState]) {
            // With val true and a state other than 0 or 5, the game moves to state 19 only if the
            // state is not yet unlocked. Otherwise (val false, or state 0 or 5) the state's byte
            // is cleared and the game always moves to 19.
            if (val && state != 0 && state != 5) {
                if (currentState == 6) {
                    Game.rewardPending = 1;
                }

                if (!unlockFlags[state]) {
                    Game.setState((byte) 19);
                }
            } else {
                stateBytes[currentState] = 0;
                Game.setState((byte) 19);
            }
        }
    }

    public static void openPlatformUrl(int index) {
        try {
            // For entries stored as null by loadConfig, startsWith throws and the catch prints the
            // exception, so no request is made.
            if (!recommendTexts[index].startsWith("#")) {
                CMIDlet.instance.platformRequest(recommendTexts[index]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setMessage(int mode, String message, boolean shown) {
        messageMode = mode;
        // A null message keeps the previous text, so callers can change only the mode or the shown
        // flag.
        if (message != null) {
            messageText = null;
            messageText = message;
        }
        messageShown = shown;
    }

    public static void paintMessage(Graphics g, short width, short height) {
        if (!disabledFlag) {
            // The background and, unless Game.state is 20, the scene are drawn first so that the
            // panel and text appear on top of them.
            Game.paintBackground(g, 0);
            if (Game.state != 20) {
                Game.paintScene(g);
            }

            panelWidth = 320;
            panelHeight = 240;
            g.setFont(Config.font);
            PlayerStats.showPanel(g, 28);
            if (messageText != null) {
                TextRenderer.drawText(g, messageText, 28, 3, 17, 62203, -1, 0);
            }

            String[] hints = new String[]{"", "", "", ""};
            // Mode 3 uses the second pair of hints and every other mode the first pair; the row-4
            // hint is drawn only while messageShown is false.
            if (3 == messageMode) {
                if (!messageShown) {
                    TextRenderer.drawText(g, hints[2], 28, 4, 20, 62203, -1, 0);
                }

                TextRenderer.drawText(g, hints[3], 28, 5, 20, 62203, -1, 0);
            } else {
                if (!messageShown) {
                    TextRenderer.drawText(g, hints[0], 28, 4, 20, 62203, -1, 0);
                }

                TextRenderer.drawText(g, hints[1], 28, 5, 20, 62203, -1, 0);
            }
        }

    }

    public static void updateState() {
        // Math.abs maps negative key codes onto the positive values held in cancelKey and okKey.
        int code = Math.abs(Game.keyCode);
        switch (messageMode) {
            case 0:
                if (code == cancelKey) {
                    // Cancel in mode 0 switches to mode 1 with an empty text and the shown flag
                    // set, which hides the row-4 hint; the next call in mode 1 starts the worker.
                    setMessage(1, "", true);
                    KeyState.reset();
                } else if (code == okKey) {
                    KeyState.reset();
                    finishState();
                }
                break;
            case 1:
                // The guard means one WorkerThread per prompt, however many times updateState is
                // called in mode 1.
                if (transitionPending) {
                    transitionPending = false;
                    (new WorkerThread()).start();
                }
                break;

            case 2:
                // In mode 2, ok applies the effect for currentState; most cases only refresh and
                // re-enter the current Game.state.
                if (code == okKey) {

                    KeyState.reset();
                    switch (currentState) {
                        case -6:
                            Game.player.addGold(30000);
                            Game.refresh();
                            Game.setState(Game.state);
                            break;
                        case 0:
                            Game.refresh();
                            Game.setState(Game.state);
                            break;
                        case 1:
                            Game.refresh();
                            Game.setState(Game.state);
                            break;
                        case 2:
                            Game.refresh();
                            Game.setState(Game.state);
                            break;
                        case 3:
                            // Case 3 grants five of the item made by ActionItem.create(1, 30).
                            ActionItem item = ActionItem.create((short) 1, (short) 30);
                            Game.player.grantItems(item, 5, false);
                            Game.refresh();
                            Game.setState(Game.state);
                            break;
                        case 4:
                            Game.player.addPoints(10);
                            Game.refresh();
                            Game.setState(Game.state);
                            break;
                        case 5:
                            Game.refresh();
                            Game.setState(Game.state);
                            break;
                        case 6:
                            Game.setState((byte) 4);
                            Game.itemCounts[7] = 1;
                            break;
                        case 7:
                            // Case 7 sets the time limit to 600, sets flag 8192 and clears 16 and
                            // 8, copies stats 3 and 5 into 2 and 4, adds 5000 gold, learns and
                            // equips skill 14, then moves to game state 4.
                            GameConfig.timeLimit = 600;
                            Game.player.setFlag(8192);
                            Game.player.clearFlag(16);
                            Game.player.clearFlag(8);
                            Game.player.stats[2] = Game.player.stats[3];
                            Game.player.stats[4] = Game.player.stats[5];
                            Game.player.addGold(5000);
                            GameConfig.skillLearned = true;
                            Game.player.learnSkill((short) 14);
                            GameConfig.skillEquipped = true;
                            Game.player.equipSkill(GameConfig.skillTable[14][0]);
                            Game.selectedIndex = -1;
                            Game.setState((byte) 4);
                            Game.refresh();
                            break;
                        case 8:
                            PlayerStats.open(4);
                            Game.setState((byte) 17);
                            break;
                        case 9:
                            // heroIndex must be at least 1 here; the flag is saved right away,
                            // before the switch to state 20.
                            progressFlags[Game.heroIndex - 1] = true;
                            saveProgress();
                            Game.setState((byte) 20);
                    }

                    KeyState.reset();
                }
                break;
            case 3:
                if (code == cancelKey) {
                    transitionPending = true;
                    setMessage(0, texts[currentState], false);
                    KeyState.reset();
                } else if (code == okKey) {
                    transitionPending = true;
                    KeyState.reset();
                    finishState();
                }
        }

        // Clearing keyCode consumes the key, so the next call does not handle the same press
        // again.
        Game.keyCode = -1;
    }

    private static void loadProgress() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
        } catch (Exception ex) {
            ;
        }

        // If the store is missing, every field keeps its default value.
        if (store != null) {
            try {
                // Reads fields in the order saveProgress writes them. A shorter record, such as
                // the one-byte placeholder, throws partway, so fields read so far are updated and
                // the rest stay unchanged.
                byte[] record = store.getRecord(1);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(record);
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                int i;
                for (i = 0; i < progressFlags.length; ++i) {
                    progressFlags[i] = dataInputStream.readBoolean();
                }
                Game.statusClear = dataInputStream.readByte();
                storedScore = dataInputStream.readShort();
                for (i = 0; i < resultFlags.length; ++i) {
                    for (int j = 0; j < resultFlags[i].length; ++j) {
                        resultFlags[i][j] = dataInputStream.readBoolean();
                    }
                }
                for (i = 0; i < 10; ++i) {
                    unlockFlags[i] = dataInputStream.readBoolean();
                }
                for (i = 0; i < 10; ++i) {
                    stateBytes[i] = dataInputStream.readByte();
                }
                savedInt = dataInputStream.readInt();
                for (i = 0; i < Game.itemCounts.length; ++i) {
                    // Must see the same itemKinds as at save time, or later reads become
                    // misaligned.
                    if (Game.itemKinds[i] == 0) {
                        Game.itemCounts[i] = dataInputStream.readShort();
                    }
                }
                dataInputStream.close();
                store.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    // Puts the first digit of each price in place of the 'S' placeholder
    private static void applyPrices() {
        // priceValues[0] works as an on/off switch for the substitution.
        if (priceValues[0] > 0) {
            try {
                for (int i = 0; i < texts.length; ++i) {
                    // For example, price 20 gives '2', so every 'S' in the text becomes '2'. If
                    // prices has fewer entries than texts, the index exception ends the loop and
                    // later texts keep their 'S'.
                    char digit = (new StringBuffer()).append("").append(prices[i]).toString().charAt(0);
                    texts[i] = texts[i].replace('S', digit);
                }
            } catch (Exception ex) {
            }

        }
    }

    private void loadConfig() {
        try {
            // The resource is read as consecutive sections, each an int count followed by that
            // many entries. This order is the file format, so reading one section too many or too
            // few shifts every later field.
            DataInputStream inputStream = new DataInputStream(ResourceLoader.op(this.getClass(), configPath));
            int i;
            try {
                cpIDNum = inputStream.readUTF();
                System.out.println("CPID : " + cpIDNum);
                gameIDNum = inputStream.readUTF();
                System.out.println("GAMEID : " + gameIDNum);
                channelIDNum = inputStream.readUTF();
                System.out.println("CHANNELID : " + channelIDNum);

                int count = inputStream.readInt();
                System.out.println("number len =" + count);
                String[] numbers = new String[count];

                for (i = 0; i < count; ++i) {
                    numbers[i] = inputStream.readUTF();
                    System.out.println("number=" + numbers[i]);
                }

                count = inputStream.readInt();
                System.out.println("password len =" + count);
                String[] passwords = new String[count];
                String[] decodedNumbers = new String[count];

                // Each number is paired with the password at the same index, so this count must
                // not exceed the numbers count.
                for (i = 0; i < count; ++i) {
                    passwords[i] = inputStream.readUTF();
                    System.out.println("password[" + i + "]=***");
                    decodedNumbers[i] = xorString(numbers[i], passwords[i]);
                    System.out.println("number[" + i + "]=" + decodedNumbers[i]);
                }

                // Sections stored only in local arrays are still read in full so the stream stays
                // positioned at the next section.
                count = inputStream.readInt();
                System.out.println("chanel len =" + count);
                String[] channels = new String[count];

                for (i = 0; i < count; ++i) {
                    channels[i] = inputStream.readUTF();
                    System.out.println("chanel=" + channels[i]);
                }

                count = inputStream.readInt();
                String[] contents = new String[count];
                System.out.println("contents len =" + count);

                for (i = 0; i < count; ++i) {
                    contents[i] = inputStream.readUTF();
                    System.out.println("contents[" + i + "]=" + contents[i]);
                }

                count = inputStream.readInt();
                priceValues = new int[count];
                System.out.println("price len =" + count);

                for (i = 0; i < count; ++i) {
                    priceValues[i] = inputStream.readInt();
                    System.out.println("price[" + i + "]" + " = " + priceValues[i] + " ");
                }

                count = inputStream.readInt();
                prices = new int[count];
                System.out.println("" + count);

                for (i = 0; i < count; ++i) {
                    prices[i] = inputStream.readInt();
                    System.out.println("" + i + "]" + " = " + prices[i] + " ");
                }

                count = inputStream.readInt();
                int[] doIndex = new int[count];
                System.out.println("doIndex len =" + count);

                for (i = 0; i < count; ++i) {
                    doIndex[i] = inputStream.readInt();
                    System.out.println("doIndex[" + i + "]" + " = " + doIndex[i] + " ");
                }

                count = inputStream.readInt();
                boolValid = new boolean[count];
                System.out.println("boolValid len = " + count);

                for (i = 0; i < count; ++i) {
                    boolValid[i] = inputStream.readBoolean();
                    System.out.println("VALID[" + i + "]=" + boolValid[i]);
                }

                count = inputStream.readInt();
                // This section has three levels: an outer count, then for each outer entry an
                // inner count, then for each inner entry a length followed by that many ints.
                int[][][] results = new int[count][][];
                System.out.println("RESULT len =" + count);

                int j;
                for (i = 0; i < count; ++i) {
                    results[i] = new int[inputStream.readInt()][];

                    for (j = 0; j < results[i].length; ++j) {
                        results[i][j] = new int[inputStream.readInt()];

                        for (int k = 0; k < results[i][j].length; ++k) {
                            results[i][j][k] = inputStream.readInt();

                            System.out.print("RESULT[" + i + "]" + "[" + j + "]" + "[" + k + "] =" + results[i][j][k]);
                        }
                    }
                    System.out.println();
                }

                count = inputStream.readInt();
                String[] services = new String[count];
                System.out.println("strServices len =" + count);

                for (i = 0; i < count; ++i) {
                    services[i] = inputStream.readUTF();
                    System.out.println("strServices[" + i + "]=" + services[i]);
                }

                count = inputStream.readInt();
                String[] updates = new String[count];
                System.out.println("strUpdate len =" + count);

                for (i = 0; i < count; ++i) {
                    updates[i] = inputStream.readUTF();
                    System.out.println("strUpdate[" + i + "]=" + updates[i]);
                }
                count = inputStream.readInt();
                texts = new String[count];
                System.out.println("texts len =" + count);

                for (i = 0; i < count; ++i) {
                    texts[i] = inputStream.readUTF();
                    System.out.println("texts[" + i + "]=" + texts[i]);
                }

                count = inputStream.readInt();

                String[] extraStrings = new String[count];
                for (i = 0; i < count; ++i) {
                    extraStrings[i] = inputStream.readUTF();
                }

                count = inputStream.readInt();
                recommendTexts = new String[count];
                System.out.println("strRecommand len =" + count);

                for (i = 0; i < count; ++i) {
                    recommendTexts[i] = inputStream.readUTF();
                    System.out.println("strRecommand[" + i + "]=" + recommendTexts[i]);
                    // An entry starting with '#' becomes null. An empty entry makes charAt throw,
                    // which ends parsing in the catch below and leaves the remaining fields unset.
                    if (recommendTexts[i].charAt(0) == '#') {
                        recommendTexts[i] = null;
                    }
                }
                // links[2] and links[7] get entries 0 and 6 when those are null or contain no '#'.
                // Entries with a leading '#' are already null, so an entry is skipped only when
                // '#' appears later in it. At least seven entries are needed.
                if (recommendTexts[0] == null || recommendTexts[0].indexOf("#") == -1) {
                    ChannelSettings.links[2] = recommendTexts[0];
                }

                if (recommendTexts[6] == null || recommendTexts[6].indexOf("#") == -1) {
                    ChannelSettings.links[7] = recommendTexts[6];
                }

                channelFlag = inputStream.readInt();
                System.out.println("CHANNEL_FLAG=======" + channelFlag);
                Game.channelReady = channelFlag != 0;

            } catch (Exception ex) {
                // Format errors are printed, and everything read before the error is kept.
                ex.printStackTrace();
            }


        } catch (Throwable t) {
            // Failures that escape the inner block, such as opening the resource itself, are
            // rethrown unchanged.
            throw sneakyThrow(t);
        }
    }

    private static void finishState() {
        // Most states simply re-enter the current Game.state; an unlisted state only resets the
        // keys.
        switch (currentState) {
            case -6:
                Game.setState(Game.state);
                break;
            case 0:
                Game.setState(Game.state);
                break;
            case 1:
                Game.setState(Game.state);
                break;
            case 2:
                Game.setState(Game.state);
                break;
            case 3:
                Game.setState(Game.state);
                break;
            case 4:
                // Case 4 reopens the last PlayerStats page only when the game is already in state
                // 17.
                if (Game.state == 17) {
                    PlayerStats.open(PlayerStats.lastPage);
                }

                Game.setState(Game.state);
                break;
            case 5:
                Game.setState(Game.state);
                break;
            case 6:
                // Case 6 sets the same rewardPending flag as changeState, then starts effect 1
                // with argument 500.
                Game.rewardPending = 1;
                Game.startEffect(1, 500);
                Game.setState(Game.state);
                break;
            case 7:
                Game.setMode(2);
                PlayerStats.open(29);
                Game.setState((byte) 17);
                break;
            case 8:
                PlayerStats.open(4);
                Game.setState((byte) 17);
                break;
            case 9:
                ChannelSettings.closed = true;
                Game.setState((byte) 20);
        }

        KeyState.reset();
    }

    public static void mread(MIDlet midlet) {
        try {
            byte[] readData;
            int dataLength;
            String[] splitLines = (String[]) null;
            boolean fromAppProperty = true;
            // A non-null property supplies the encoded block directly. Otherwise the block is the
            // first line of the resource, and the remaining lines supply the texts later.
            String appProperty = midlet.getAppProperty("");
            if (appProperty == null) {
                fromAppProperty = false;
                DataInputStream dataInputStream = new DataInputStream(ResourceLoader.op("".getClass(), "/l2.bin"));
                byte[] encryptedData = new byte[dataInputStream.available()];
                dataInputStream.read(encryptedData);
                dataInputStream.close();
                appProperty = DataCodec.toText(encryptedData);
                splitLines = DataCodec.split(appProperty, String.valueOf('\n'));
                // Only the first line, trimmed, is the encoded block.
                readData = splitLines[0].trim().getBytes();
                dataLength = readData.length;
            } else {
                readData = appProperty.getBytes();
                dataLength = readData.length;
            }

            // The first and last three bytes form the key, the rest is the payload
            byte[] header = new byte[6];
            // For a 10-byte input, bytes 0, 1, 2, 7, 8 and 9 form the key and bytes 3 to 6 the
            // payload.
            System.arraycopy(readData, 0, header, 0, 3);
            System.arraycopy(readData, dataLength - 3, header, 3, 3);
            // An input shorter than 6 bytes gives a negative array size, and that exception is
            // rethrown below.
            byte[] encryptedPayload = new byte[dataLength - 6];
            System.arraycopy(readData, 3, encryptedPayload, 0, dataLength - 6);
            // The payload goes through DataCodec.dc first, and the result is then passed to
            // applyKey with the six key bytes.
            byte[] decryptedData = DataCodec.dc(encryptedPayload);
            DataCodec.applyKey(decryptedData, header);
            // The last five bytes hold an XOR checksum of the data before them
            byte[] checksum = new byte[5];
            int checksumLen = decryptedData.length - 5;

            int parsedResult;
            // Checksum byte k is the XOR of every data byte whose index leaves remainder k mod 5.
            // For example, with 7 data bytes, checksum[0] = d0^d5, checksum[1] = d1^d6 and
            // checksum[2] = d2.
            for (parsedResult = 0; parsedResult < checksumLen; ++parsedResult) {
                checksum[parsedResult % 5] ^= decryptedData[parsedResult];
            }
            for (parsedResult = 0; parsedResult < 5; ++parsedResult) {
                // Any mismatch returns quietly, keeping the prices and texts set by loadConfig and
                // applyPrices.
                if (checksum[parsedResult] != decryptedData[checksumLen + parsedResult]) {
                    return;
                }
            }

            byte[] payload = new byte[checksumLen];
            System.arraycopy(decryptedData, 0, payload, 0, checksumLen);
            // Fields are separated by '|': a count n, then n entries for ee, n prices and n
            // entries for gg. With n = 2 these are fields 1-2, 3-4 and 5-6.
            String[] parsedLines = DataCodec.split(DataCodec.toText(payload), "|");
            parsedResult = Integer.parseInt(parsedLines[0]);
            DataCodec.ee = new String[parsedResult];
            DataCodec.gg = new String[parsedResult];
            for (int i = 0; i < parsedResult; ++i) {
                DataCodec.ee[i] = parsedLines[i + 1];
                // prices and texts come from loadConfig and must hold at least n entries.
                prices[i] = Integer.parseInt(parsedLines[i + parsedResult + 1]);
                DataCodec.gg[i] = parsedLines[i + parsedResult + parsedResult + 1];
            }

            if (fromAppProperty) {
                for (int i = 0; i < parsedResult; ++i) {
                    texts[i] = midlet.getAppProperty(new StringBuffer("").append(i + 1).toString());
                }
            } else {
                for (int i = 0; i < parsedResult; ++i) {
                    texts[i] = splitLines[i + 1].trim();
                }
            }

        } catch (Throwable throwable) {
            // Any failure, including a malformed number, is rethrown unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked, so no ClassCastException occurs and the
        // original throwable propagates. The RuntimeException return type lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
