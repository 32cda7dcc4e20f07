package unnamed;

import com.garsario.channel.LTSMS;

/**
 * Runs the purchase of GameState.currentState through LTSMS (screen 19, mode 1) and reports the
 * result on the purchase dialog: mode 2 when paid, mode 3 when not.
 */
public final class WorkerThread extends Thread {

    public void run() {
        final byte point = GameState.currentState;
        GameState.pausedFlag = true;
        // Told by LTSMS only once every message of the purchase has been sent
        LTSMS.listener = new Runnable() {
            public void run() {
                GameState.unlockFlags[point] = true;
                GameState.saveProgress();
            }
        };
        boolean paid = LTSMS.pay(GameState.texts[point]);
        LTSMS.listener = null;
        GameState.pausedFlag = false;
        if (paid) {
            GameState.setMessage(2, "Mua thành công! Nhấn phím phải để nhận.", true);
        } else {
            GameState.setMessage(3, "Mua thất bại! Phím trái: thử lại, phím phải: quay lại.", false);
        }
    }
}
