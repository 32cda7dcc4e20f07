/*
 * Holds a message's address, binary payload and text payload in plain fields, serving as both a
 * binary and a text message. Each getter returns what its setter last stored, or null before any
 * set. The timestamp is a new Date on each call, and toString always returns the text message type
 * name.
 */
package unnamed;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.TextMessage;

public class XMessage implements BinaryMessage, TextMessage {
    private byte[] payloadData;
    private String payloadText;
    private String address;

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public byte[] getPayloadData() {
        return this.payloadData;
    }

    @Override
    public String getPayloadText() {
        return this.payloadText;
    }

    @Override
    public Date getTimestamp() {
        return new Date();
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setPayloadData(byte[] payloadData) {
        this.payloadData = payloadData;
    }

    @Override
    public void setPayloadText(String payloadText) {
        this.payloadText = payloadText;
    }

    @Override
    public String toString() {
        return "javax.wireless.messaging.TextMessage";
    }
}
