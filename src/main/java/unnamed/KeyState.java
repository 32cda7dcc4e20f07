/*
 * Turns key input into per-frame held, newly pressed and double-tap bit masks. The input comes
 * either from a six-slot ring buffer that enqueue fills or from a scripted command list that
 * loadScript fills. Each update call consumes one buffer entry or advances the script by one step,
 * so it should run once per frame before isHeld, isPressed or matches are read. All state is
 * static and shared; reset clears it but leaves the script list and the active flag alone.
 */
package unnamed;

import java.util.Vector;

public final class KeyState {
    public static boolean active;
    private static int buffer[];
    private static int heldKeys;
    private static int pressedKeys;
    private static int tapKeys;
    public static int lastKeys;
    private static int lastPressed;
    private static int frameCount;
    private static int writeIndex;
    private static int readIndex;
    private static Vector commands;

    public static void reset() {
        KeyState.heldKeys = 0;
        KeyState.pressedKeys = 0;
        KeyState.tapKeys = 0;
        KeyState.lastPressed = 0;
        KeyState.frameCount = 0;
        KeyState.writeIndex = 0;
        KeyState.readIndex = 0;
        KeyState.lastKeys = 0;

        for (int i = 0; i < 6; ++i) {
            KeyState.buffer[i] = 0;
        }

    }

    /**
     * Appends rather than replaces, so a script loaded while another runs plays after it; the
     * values must come in groups of four.
     */
    public static void loadScript(int[] keys) {
        KeyState.active = true;

        for (int i = 0; i < keys.length; ++i) {
            KeyState.commands.addElement(String.valueOf(keys[i]));
        }

    }

    public static boolean enqueue(int key) {
        // One slot is always kept free to tell a full buffer from an empty one, so at most five
        // entries wait. With writeIndex 5 and readIndex 0, (5+1)%6 is 0, so the key is dropped and
        // false is returned.
        boolean success = (KeyState.writeIndex + 1) % 6 != KeyState.readIndex;
        if (success) {
            KeyState.buffer[KeyState.writeIndex] = key;
            KeyState.writeIndex = (KeyState.writeIndex + 1) % 6;
        }

        return success;
    }

    public static void update() {
        int newKeys;
        int scriptKey;
        if (KeyState.active) {
            // A finished script returns before the tap logic, so held and pressed keep last
            // frame's masks; Game.setState re-applies the current state when it is 8.
            if (KeyState.commands.size() == 0) {
                KeyState.active = false;
                if (Game.state == 8) {
                    Game.setState(Game.state);
                }

                return;
            }

            // Each scripted command is four entries: key index, type, hold frames, loop count.
            int hold = Integer.parseInt((String) KeyState.commands.elementAt(2));
            int type = Integer.parseInt((String) KeyState.commands.elementAt(1));
            int loop = Integer.parseInt((String) KeyState.commands.elementAt(3));
            int which = Integer.parseInt((String) KeyState.commands.elementAt(0));
            // Indices outside 0 to 11 give -1, a mask with every bit set.
            switch (which) {
                case 0:
                    scriptKey = 16;
                    break;
                case 1:
                    scriptKey = 32;
                    break;
                case 2:
                    scriptKey = 1;
                    break;
                case 3:
                    scriptKey = 128;
                    break;
                case 4:
                    scriptKey = 4;
                    break;
                case 5:
                    scriptKey = 262144;
                    break;
                case 6:
                    scriptKey = 8;
                    break;
                case 7:
                    scriptKey = 2048;
                    break;
                case 8:
                    scriptKey = 2;
                    break;
                case 9:
                    scriptKey = 8192;
                    break;
                case 10:
                    scriptKey = 16384;
                    break;
                case 11:
                    scriptKey = 32768;
                    break;
                default:
                    scriptKey = -1;
                    break;
            }

            // Type 2 removes the key from the held mask first, so it counts as newly pressed this
            // frame.
            if (type == 2) {
                KeyState.heldKeys &= ~scriptKey;
            }

            // A zero hold releases the key. With loop 2, two updates each call reset and count the
            // loop down before returning, and the third update removes all four entries.
            if (hold == 0) {
                scriptKey = 0;
                if (loop > 0) {
                    reset();
                    KeyState.commands.removeElementAt(3);
                    KeyState.commands.insertElementAt(String.valueOf(loop - 1), 3);
                    return;
                }

                KeyState.commands.removeElementAt(3);
                KeyState.commands.removeElementAt(2);
                KeyState.commands.removeElementAt(1);
                KeyState.commands.removeElementAt(0);
            } else if (hold > 0) {
                KeyState.commands.removeElementAt(2);
                KeyState.commands.insertElementAt(String.valueOf(hold - 1), 2);
            }

            KeyState.pressedKeys = scriptKey & ~KeyState.heldKeys;
            KeyState.heldKeys = scriptKey;
        } else {
            // With nothing queued, the frame reuses lastKeys.
            if (KeyState.writeIndex == KeyState.readIndex) {
                newKeys = KeyState.lastKeys;
            } else {
                newKeys = KeyState.buffer[KeyState.readIndex];
                KeyState.readIndex = (KeyState.readIndex + 1) % 6;
            }

            KeyState.pressedKeys = newKeys & ~KeyState.heldKeys;
            KeyState.heldKeys = newKeys;
        }

        ++KeyState.frameCount;
        if (KeyState.pressedKeys != 0) {
            // The same mask must be pressed again before frameCount reaches 4. Pressed on update
            // A, frameCount becomes 0; released on B it is 1; pressed on C it is 2 and tapKeys is
            // set. A press four updates after A restarts the count instead.
            if (KeyState.lastPressed != 0 && KeyState.frameCount < 4 && KeyState.lastPressed == KeyState.pressedKeys) {
                KeyState.tapKeys = KeyState.pressedKeys;
                KeyState.lastPressed = 0;
            } else {
                KeyState.frameCount = 0;
                KeyState.tapKeys = 0;
                KeyState.lastPressed = KeyState.pressedKeys;
            }
        } else if (KeyState.tapKeys != 0) {
            KeyState.tapKeys = 0;
        }

    }

    public static boolean isHeld(int key) {
        return (KeyState.heldKeys & key) != 0;
    }

    public static boolean isPressed() {
        return KeyState.pressedKeys != 0;
    }

    /**
     * A key of 0 matches a frame with no new press; otherwise any bit shared with the pressed mask
     * matches.
     */
    public static boolean matches(int key) {
        return key == 0 && KeyState.pressedKeys == 0 || (KeyState.pressedKeys & key) != 0;
    }

    // Maps a device key code to the internal key bit mask.
    public static int keyToMask(int key) {
        // Several device codes share one mask, and any code not listed gives 0.
        switch (key) {
            case -1:
                return 524288;
            case 1:
            case 50:
            case 116:
                return 1;
            case 2:
            case 56:
            case 98:
                return 2;
            case 3:
            case 52:
            case 102:
                return 4;
            case 4:
            case 54:
            case 104:
                return 8;
            case 5:
            case 53:
            case 103:
                return 262144;
            case 6:
                return 65536;
            case 7:
                return 131072;
            case 35:
            case 106:
                return 32768;
            case 42:
            case 117:
                return 16384;
            case 48:
            case 109:
                return 16;
            case 49:
            case 114:
                return 32;
            case 51:
            case 121:
                return 128;
            case 55:
            case 118:
                return 2048;
            case 57:
            case 110:
                return 8192;
            default:
                return 0;
        }
    }

    static {
        KeyState.buffer = new int[6];
        KeyState.commands = new Vector();
    }
}
