/*
 * Result codes that a channel request reports to onGetChannelEnd: success, network failure, no
 * channel, or security failure.
 */
package com.garsario.channel;

public interface GetChannelListener {
	public static final byte GET_CHANNEL_SUCC = (byte) 0;
	public static final byte GET_CHANNEL_FAIL_NETWORK = (byte) 1;
	public static final byte GET_CHANNEL_FAIL_NONE_CHANNEL = (byte) 2;
	public static final byte GET_CHANNEL_FAIL_SECURITY = (byte) 3;

	public void onGetChannelEnd(byte ownerId);
}
