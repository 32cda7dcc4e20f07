// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.TextMessage,
// which no package registry serves. Only the members the project calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String data);
}
