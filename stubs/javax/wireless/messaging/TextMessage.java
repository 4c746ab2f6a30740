package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 (Wireless Messaging API) TextMessage interface, which no registry
 * serves. Only the member that SmsSender calls is declared.
 */
public interface TextMessage extends Message {
    public void setPayloadText(String data);
}
