/*
 * Persists three records through MIDP record stores, each as record 1 of its own store: the
 * channel details, the SMS key/value table in LTSMS.smsRecords, and the network-check flags.
 * saveRecord serializes the in-memory static state and writes it, and loadRecord reads the bytes
 * back and overwrites that state. The store name picks the field layout in both serializeRecord
 * and readRecord, so the two must keep the same field order.
 */
package com.garsario.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

final class ChannelStore { // 通道存储类

    private static ChannelInfo channelInfo; // 通道信息实例
    /**
     * Set once by ChannelFetchTask, together with netSecure, the first time a channel succeeds.
     */
    static boolean netChecked = false;
    static boolean netSecure;

    /**
     * Reloads from the store on each call. If nothing is stored, the earlier in-memory value is
     * returned, which is null until a channel has been set or loaded.
     */
    static ChannelInfo getChannel() {
        loadRecord("RMS_LT_CHANNEL", 1);
        return channelInfo;
    }

    static void setChannel(ChannelInfo channel) {
        // Only a channel with a non-zero id and status "1" or "3" is kept and saved; anything else
        // is ignored and the earlier channel stays.
        if (channel != null && (channel.getChannelId() != 0) && (channel.getStatus() != null) && (channel.getStatus().equals("1") || channel.getStatus().equals("3"))) {
            channelInfo = channel;
            saveRecord("RMS_LT_CHANNEL", 1);
        }
    }

    /**
     * Fields are read in the order serializeRecord writes them. On an IOException, such as a
     * truncated record, the error is printed and the target object or table has already been
     * replaced, holding only what was read so far.
     */
    private static void readRecord(String storeName, DataInputStream dataStream) {
        try {
            if ("RMS_LT_CHANNEL".equals(storeName)) {
                channelInfo = new ChannelInfo();
                channelInfo.setSaveTime(dataStream.readLong());
                channelInfo.setCode(dataStream.readUTF());
                channelInfo.setNumber(dataStream.readUTF());
                channelInfo.setContent(dataStream.readUTF());
                channelInfo.setStatus(dataStream.readUTF());
                channelInfo.setChannelId(dataStream.readInt());
                channelInfo.setValidTime(dataStream.readLong());
                channelInfo.setEnabled(dataStream.readBoolean());
            } else if ("RMS_LT_SMS".equals(storeName)) {
                // The table is replaced, not merged, and the stored count decides how many
                // key/value pairs are read.
                LTSMS.smsRecords = new Hashtable<String, String>();
                int count = dataStream.readInt();
                for (int i = 0; i < count; i++) {
                    LTSMS.smsRecords.put(dataStream.readUTF(), dataStream.readUTF());
                }
            } else if ("RMS_LT_NET".equals(storeName)) {
                netChecked = dataStream.readBoolean();
                netSecure = dataStream.readBoolean();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to record 1. Returns true unless an exception reaches this catch; saveRecordBytes
     * reports its own failures only through its return value.
     */
    static boolean saveRecord(String storeName, int recordId) {
        boolean result = true;
        byte[] data = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            data = serializeRecord(storeName, byteStream, dataStream);
            saveRecordBytes(storeName, 1, data);
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Opens the named store, creating it if needed, and pads it with one-byte records until
     * recordId exists, then overwrites that record. Example: an empty store with recordId 1 gets
     * one padding record, id 1, which data then replaces. It is synchronized with readRecordBytes
     * so reads and writes do not overlap.
     */
    private static synchronized boolean saveRecordBytes(String storeName, int recordId, byte[] data) {
        boolean result = false;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore != null) {
                while (recordStore.getNumRecords() < recordId) {
                    recordStore.addRecord(new byte[1], 0, 1);
                }
                recordStore.setRecord(recordId, data, 0, data.length);
                recordStore.closeRecordStore();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the store has fewer than recordId records or opening fails. A missing
     * store is created empty.
     */
    private static synchronized byte[] readRecordBytes(String storeName, int recordId) {
        byte[] data = null;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore != null) {
                if (recordStore.getNumRecords() >= recordId) {
                    data = recordStore.getRecord(recordId);
                }
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The channel record stamps the current time, not the channel's own save time. After an
     * IOException, whatever was written before it is still returned.
     */
    private static byte[] serializeRecord(String storeName, ByteArrayOutputStream byteStream, DataOutputStream dataStream) {
        try {
            if ("RMS_LT_CHANNEL".equals(storeName)) {
                dataStream.writeLong(System.currentTimeMillis());
                dataStream.writeUTF(channelInfo.getCode());
                dataStream.writeUTF(channelInfo.getNumber());
                dataStream.writeUTF(channelInfo.getContent());
                dataStream.writeUTF(channelInfo.getStatus());
                dataStream.writeInt(channelInfo.getChannelId());
                dataStream.writeLong(channelInfo.getValidTime());
                dataStream.writeBoolean(channelInfo.isEnabled());
            } else if ("RMS_LT_SMS".equals(storeName)) {
                dataStream.writeInt(LTSMS.smsRecords.size());
                Enumeration e = LTSMS.smsRecords.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String value = (String) LTSMS.smsRecords.get(key);
                    dataStream.writeUTF(key);
                    dataStream.writeUTF(value);
                }
            } else if ("RMS_LT_NET".equals(storeName)) {
                dataStream.writeBoolean(netChecked);
                dataStream.writeBoolean(netSecure);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteStream.toByteArray();
    }

    static boolean loadRecord(String storeName, int recordId) {
        boolean result = true;
        try {
            byte[] data = readRecordBytes(storeName, 1);
            // A record of one byte or less counts as empty, which also covers the one-byte padding
            // from saveRecordBytes.
            if (data != null && data.length > 1) {
                DataInputStream dataStream = new DataInputStream(
                        new ByteArrayInputStream(data));
                readRecord(storeName, dataStream);
                dataStream.close();
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
