package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 (Wireless Messaging API) Message interface, which no registry serves.
 * Only the member that SmsSender calls is declared.
 */
public interface Message {
    public void setAddress(String address);
}
