/*
 * Reacts to the end of a channel request for one canvas. Every result code first goes to
 * SmsCheckCanvas.setSubState. Success resets the SMS counters and sets the canvas state to 2, and
 * any failure lifts state 0 to 1.
 */
package com.garsario.channel;

import unnamed.GameState;

final class ChannelEndHandler implements GetChannelListener {
    private SmsCheckCanvas manager;
    ChannelEndHandler(SmsCheckCanvas manager) {
        this.manager = manager;
    }
    @Override
    public final void onGetChannelEnd(byte ownerId) {
        SmsCheckCanvas.setSubState(manager, ownerId);
        switch (ownerId) {
            case GetChannelListener.GET_CHANNEL_SUCC: {
                SmsCheckCanvas.targetCount = GameState.prices[GameState.currentState];
                ChannelStore.loadRecord("RMS_LT_SMS", 1);
                SmsCheckCanvas.sentCount = 0;
                ChannelStore.setChannel(SmsCheckCanvas.channelInfo);
                manager.state = 2;
                break;
            }
            case GetChannelListener.GET_CHANNEL_FAIL_NETWORK:
            case GetChannelListener.GET_CHANNEL_FAIL_NONE_CHANNEL:
            case GetChannelListener.GET_CHANNEL_FAIL_SECURITY: {
                // On failure only state 0 becomes 1; a canvas in any other state keeps it.
                if (manager.state == 0) {
                    manager.state = 1;
                }
                break;
            }
        }
    }
}
