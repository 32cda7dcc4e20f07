// Stand-in for the SMS sender of the emulator: MicroEmulator opens "sms://" addresses through the
// class org.microemu.cldc.sms.Connection, which its own jars do not ship. This one is billing's
// stand-in: it never sends anything, and its send fails (the purchase stays unpaid) unless a
// test's own call to succeedSends(true) has set it to succeed. No setting, property or key sets it.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

import unnamed.XMessage;

public class Connection implements MessageConnection, ConnectionImplementation {
    private static boolean succeed = false;
    private static final List<String> sent = new ArrayList<>();

    private String address;

    /** For tests only: whether send succeeds from now on; forgets the messages sent so far. */
    public static synchronized void succeedSends(boolean value) {
        succeed = value;
        sent.clear();
    }

    /** "address: text" of each message that send reported sent. */
    public static synchronized List<String> sentMessages() {
        return new ArrayList<>(sent);
    }

    @Override
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.address = name.substring("sms://".length());
        return connection;
    }

    @Override
    public Message newMessage(String type) {
        XMessage message = new XMessage();
        message.setAddress(address);
        return message;
    }

    @Override
    public void send(Message msg) throws IOException {
        synchronized (Connection.class) {
            if (!succeed) {
                throw new IOException("SMS not sent (stand-in sender)");
            }
            sent.add(msg.getAddress() + ": " + ((TextMessage) msg).getPayloadText());
        }
    }

    @Override
    public void close() {
    }
}
