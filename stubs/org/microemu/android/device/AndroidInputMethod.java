/*
 * Stand-in for MicroEmulator's Android port (org.microemu.android.device.AndroidInputMethod), which
 * no registry serves. buttonPressed and buttonReleased hand a MIDP key code to the running MIDlet's
 * current displayable through MicroEmulator's MIDletBridge and DisplayAccess (the key reaches its
 * keyPressed/keyReleased on MicroEmulator's event thread). The game actions are the MIDP defaults.
 */
package org.microemu.android.device;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.InputMethod;

/**
 * Keys arriving while no MIDlet, or no display access, is present are dropped silently; the soft
 * keys -6 and -7 have names but map to game action 0, and getKeyCode and getKeyName throw
 * IllegalArgumentException for anything outside their tables.
 */
public class AndroidInputMethod extends InputMethod {

    public void buttonPressed(int keyCode) {
        DisplayAccess da = getDisplayAccess();
        if (da != null) {
            da.keyPressed(keyCode);
        }
    }

    public void buttonReleased(int keyCode) {
        DisplayAccess da = getDisplayAccess();
        if (da != null) {
            da.keyReleased(keyCode);
        }
    }

    private static DisplayAccess getDisplayAccess() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    public void dispose() {
    }

    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case -1: case Canvas.KEY_NUM2: return Canvas.UP;
            case -2: case Canvas.KEY_NUM8: return Canvas.DOWN;
            case -3: case Canvas.KEY_NUM4: return Canvas.LEFT;
            case -4: case Canvas.KEY_NUM6: return Canvas.RIGHT;
            case -5: case Canvas.KEY_NUM5: return Canvas.FIRE;
            case Canvas.KEY_NUM1: return Canvas.GAME_A;
            case Canvas.KEY_NUM3: return Canvas.GAME_B;
            case Canvas.KEY_NUM7: return Canvas.GAME_C;
            case Canvas.KEY_NUM9: return Canvas.GAME_D;
            default: return 0;
        }
    }

    public int getKeyCode(int gameAction) {
        switch (gameAction) {
            case Canvas.UP: return -1;
            case Canvas.DOWN: return -2;
            case Canvas.LEFT: return -3;
            case Canvas.RIGHT: return -4;
            case Canvas.FIRE: return -5;
            case Canvas.GAME_A: return Canvas.KEY_NUM1;
            case Canvas.GAME_B: return Canvas.KEY_NUM3;
            case Canvas.GAME_C: return Canvas.KEY_NUM7;
            case Canvas.GAME_D: return Canvas.KEY_NUM9;
            default: throw new IllegalArgumentException();
        }
    }

    public String getKeyName(int keyCode) throws IllegalArgumentException {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == '*' || keyCode == '#') {
            return String.valueOf((char) keyCode);
        }
        switch (keyCode) {
            case -1: return "UP";
            case -2: return "DOWN";
            case -3: return "LEFT";
            case -4: return "RIGHT";
            case -5: return "SELECT";
            case -6: return "SOFT1";
            case -7: return "SOFT2";
            default: throw new IllegalArgumentException();
        }
    }
}
