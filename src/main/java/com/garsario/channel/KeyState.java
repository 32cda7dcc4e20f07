/*
 * Tracks key state for a frame loop. Key events call enqueueKey or set currentKeys, and
 * updateKeyState runs once per frame: it takes the next queued mask, or currentKeys when the queue
 * is empty, works out newly pressed keys and detects double taps. The query methods read the
 * pressed mask for that frame.
 */
package com.garsario.channel;

final class KeyState {
    // 按键状态封装类
    public static int currentKeys;
    /**
     * A six-slot ring buffer holds at most five masks, because one slot stays empty to tell a full
     * queue from an empty one.
     */
    private static int keyQueue[] = new int[6];
    private static int previousKeys;
    private static int pressedKeys;
    private static int pendingKeys;
    private static int doubleTapKeys;
    private static int tapFrames;
    private static int queueTail;
    private static int queueHead;

    // 键值转位掩码
    public static int keyCodeToMask(int gameAction, int keyCode) {
        switch (gameAction) {
            case 1:
                return 1;// UP
            case 6:
                return 2;// DOWN
            case 2:
                return 4;// LEFT
            case 5:
                return 8;// RIGHT
            case 8:
                return 262144;// FIRE
            default:
                switch (keyCode) {
                    case 42:
                        return 16384;// *
                    case 35:
                        return 32768;// #
                    default:
                        return 0;
                }
        }
    }

    // 更新按键状态（帧循环调用）
    public static void updateKeyState() {
        int currentKey;
        if (queueTail == queueHead) {
            currentKey = currentKeys;
        } else {
            currentKey = keyQueue[queueHead];
            queueHead = (queueHead + 1) % 6;
        }
        // Pressed keys are bits set now but not last frame. Example: previous 1 and current 9 give
        // 8.
        pressedKeys = (~previousKeys & currentKey);
        previousKeys = currentKey;
        tapFrames++;
        if (pressedKeys != 0) {
            // The same keys pressed again within three frames of their first press count as a
            // double tap.
            if (pendingKeys != 0 && tapFrames < 4
                    && pendingKeys == pressedKeys) {
                doubleTapKeys = pressedKeys;
                pendingKeys = 0;
            } else {
                tapFrames = 0;
                doubleTapKeys = 0;
                pendingKeys = pressedKeys;
            }
        } else if (doubleTapKeys != 0) {
            doubleTapKeys = 0;
        }
    }

    // 判断是否有按键按下
    public static boolean hasPressedKeys() {
        return pressedKeys != 0;
    }

    // 按键入队
    public static boolean enqueueKey(int key) {
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        }
        keyQueue[queueTail] = key;
        queueTail = (queueTail + 1) % 6;
        return true;
    }

    // 判断指定键是否按下
    static public boolean isKeyPressed(int key) {
        // Key 0 asks whether nothing was pressed this frame.
        return (key == 0 && pressedKeys == 0) || (pressedKeys & key) != 0;
    }
}
