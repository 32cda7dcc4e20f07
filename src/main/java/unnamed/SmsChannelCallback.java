package unnamed;

import com.garsario.channel.GetChannelListener;

/**
 * Ends the main menu's channel prompt when the channel check started from it reports back.
 */
public final class SmsChannelCallback implements GetChannelListener {

    public void onGetChannelEnd(byte result) {
        // The chosen entry runs again: with a channel stored it goes on, else the prompt returns
        MainMenu.channelState = 0;
        MainMenu.needChannelInit = false;
    }
}
