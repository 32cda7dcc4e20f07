// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.BinaryMessage,
// which no package registry serves. Only the members the project calls.
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
    byte[] getPayloadData();

    void setPayloadData(byte[] data);
}
