package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR-120 (Wireless Messaging API) MessageConnection interface, which no registry
 * serves. Only the members that SmsSender calls are declared. MicroEmulator has no "sms"
 * connection, so on the emulator Connector.open("sms://...") fails and no send is made.
 */
public interface MessageConnection extends Connection {
    public Message newMessage(String type);

    public void send(Message msg) throws IOException, InterruptedIOException;
}
