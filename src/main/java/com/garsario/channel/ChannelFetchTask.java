/*
 * Runs one channel request, usually on its own thread, and turns the outcome into a listener
 * result code. The answer from requestChannel is accepted only when the status is "1" or "3" and
 * the channel id is non-zero. An accepted channel is stored, and the RMS_LT_NET record gets the
 * first-check flag and the secure mode, both written only once. The listener, if set, is called
 * last.
 */
package com.garsario.channel;

final class ChannelFetchTask implements Runnable { // 通道获取任务
    private ChannelInfo channel;
    private GetChannelListener listener; // 获取通道监听器
    private boolean secure;
    private boolean cached;
    private boolean forceRefresh;

    ChannelFetchTask(ChannelInfo c, boolean s, boolean ca, boolean f, GetChannelListener l) {
        channel = c;
        secure = s;
        cached = ca;
        forceRefresh = f;
        listener = l;
    }
    @Override
    public final void run() {
        boolean success;
        // The result starts as the security failure, so a SecurityException from requestChannel
        // keeps that code; a normal return switches the default to the network failure.
        byte result = GetChannelListener.GET_CHANNEL_FAIL_SECURITY;
        try {
            success = channel.requestChannel(secure, cached, forceRefresh);
            result = GetChannelListener.GET_CHANNEL_FAIL_NETWORK;
        } catch (SecurityException e) { // 安全异常
            success = false;
        }
        if (success) {
            if (channel != null && (channel.getStatus() != null)) {
                if (channel.getStatus().equals("1") || channel.getStatus().equals("3")) {
                    if (channel.getChannelId() == 0) {
                        success = false;
                        result = GetChannelListener.GET_CHANNEL_FAIL_NETWORK;
                    }
                } else {
                    // Any status other than "1" or "3" is reported as having no channel rather
                    // than as a network fault.
                    success = false;
                    result = GetChannelListener.GET_CHANNEL_FAIL_NONE_CHANNEL;
                }
            } else {
                success = false;
                result = GetChannelListener.GET_CHANNEL_FAIL_NETWORK;
            }
        }
        if (success) {
            result = GetChannelListener.GET_CHANNEL_SUCC;
            ChannelStore.setChannel(channel);
            ChannelStore.loadRecord("RMS_LT_NET", 1);
            if (!ChannelStore.netChecked) {
                ChannelStore.netChecked = true;
                ChannelStore.netSecure = secure;
                ChannelStore.saveRecord("RMS_LT_NET", 1);
            }
        }
        if (listener != null) {
            listener.onGetChannelEnd(result);
        }
    }
}
