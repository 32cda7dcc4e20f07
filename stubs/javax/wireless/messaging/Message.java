// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
// which no package registry serves. Only the members the project calls.
package javax.wireless.messaging;

import java.util.Date;

public interface Message {
    String getAddress();

    void setAddress(String address);

    Date getTimestamp();
}
