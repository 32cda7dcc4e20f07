package com.garsario.channel;

/**
 * Sends the next SMS of a purchase over the channel that the check found, then shows the result
 * (SmsCheckCanvas state 4).
 */
final class SmsSendThread implements Runnable {
    private SmsCheckCanvas canvas;

    SmsSendThread(SmsCheckCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        ChannelInfo channel = SmsCheckCanvas.channelInfo;
        SmsCheckCanvas.sendSms(channel.getNumber(), channel.getContent());
        if (SmsCheckCanvas.sendStatus == 0) {
            SmsCheckCanvas.sentCount++;
            // Messages sent per number, kept in the "RMS_LT_SMS" record
            String sent = (String) LTSMS.smsRecords.get(channel.getNumber());
            int count = sent == null ? 0 : Integer.parseInt(sent);
            LTSMS.smsRecords.put(channel.getNumber(), String.valueOf(count + 1));
        }
        canvas.state = 4;
    }
}
