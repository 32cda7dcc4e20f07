package com.garsario.channel;

/**
 * A purchase channel: the number and content of its SMS, its status ("1" and "3" are usable), its
 * id, how long it stays valid and the text shown with it. requestChannel asks the channel server
 * for one.
 */
final class ChannelInfo {
    private long saveTime;
    private String code = "";
    private String number = "";
    private String content = "";
    private String status;
    private int channelId;
    private long validTime;
    private boolean enabled;
    private String text;

    ChannelInfo() {
    }

    long getSaveTime() { return saveTime; }
    void setSaveTime(long saveTime) { this.saveTime = saveTime; }
    String getCode() { return code; }
    void setCode(String code) { this.code = code; }
    String getNumber() { return number; }
    void setNumber(String number) { this.number = number; }
    String getContent() { return content; }
    void setContent(String content) { this.content = content; }
    String getStatus() { return status; }
    void setStatus(String status) { this.status = status; }
    int getChannelId() { return channelId; }
    void setChannelId(int channelId) { this.channelId = channelId; }
    long getValidTime() { return validTime; }
    void setValidTime(long validTime) { this.validTime = validTime; }
    boolean isEnabled() { return enabled; }
    void setEnabled(boolean enabled) { this.enabled = enabled; }
    String getText() { return text; }

    /**
     * Fills this channel. Unless forceRefresh is set, a cached request takes the stored channel
     * while it is still valid (saved less than validTime ms ago). Otherwise it sends
     * GET url?cpId=..&gameId=..&channelId=.. to the channel server, through the gateway when
     * secure is set, and reads the answer: one "name=value" per line. False when no answer came.
     */
    final boolean requestChannel(boolean secure, boolean cached, boolean forceRefresh) {
        if (cached && !forceRefresh) {
            ChannelInfo stored = ChannelStore.getChannel();
            if (stored != null && System.currentTimeMillis() - stored.getSaveTime() < stored.getValidTime()) {
                copy(stored);
                return true;
            }
        }
        String query = "cpId=" + LTSMS.cpId + "&gameId=" + LTSMS.gameId + "&channelId=" + LTSMS.channelId;
        byte[] answer = new HttpFetcher(LTSMS.channelUrl, secure, secure, query).fetch();
        if (answer == null) {
            return false;
        }
        String body;
        try {
            body = new String(answer, "UTF-8");
        } catch (Exception e) {
            body = new String(answer);
        }
        // Read into a fresh channel, then take it whole: two checks may fill this one at once
        ChannelInfo read = new ChannelInfo();
        int start = 0;
        while (start < body.length()) {
            int end = body.indexOf('\n', start);
            if (end == -1) {
                end = body.length();
            }
            String line = body.substring(start, end).trim();
            start = end + 1;
            int eq = line.indexOf('=');
            if (eq == -1) {
                continue;
            }
            String name = line.substring(0, eq);
            String value = line.substring(eq + 1);
            try {
                if (name.equals("code")) {
                    read.code = value;
                } else if (name.equals("number")) {
                    read.number = value;
                } else if (name.equals("content")) {
                    read.content = value;
                } else if (name.equals("status")) {
                    read.status = value;
                } else if (name.equals("channelId")) {
                    read.channelId = Integer.parseInt(value);
                } else if (name.equals("validTime")) {
                    read.validTime = Long.parseLong(value);
                } else if (name.equals("enabled")) {
                    read.enabled = value.equals("true");
                } else if (name.equals("text")) {
                    read.text = value;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        read.saveTime = System.currentTimeMillis();
        copy(read);
        return true;
    }

    private synchronized void copy(ChannelInfo other) {
        saveTime = other.saveTime;
        code = other.code;
        number = other.number;
        content = other.content;
        status = other.status;
        channelId = other.channelId;
        validTime = other.validTime;
        enabled = other.enabled;
        text = other.text;
    }
}
