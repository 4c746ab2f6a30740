package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The test's own "sms" connection, found by MicroEmulator's Connector by its package name. It
 * refuses, as a host without SMS does, unless a test has set accepting; then it keeps what it is
 * sent.
 */
public class Connection implements ClosedConnection, MessageConnection, TextMessage {
    /**
     * Static because Connector makes its own instance; values stay set for later tests.
     */
    public static boolean accepting;
    public static String address;
    public static String payload;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!accepting) {
            // Same failure a host without SMS gives.
            throw new ConnectionNotFoundException(name);
        }
        return this;
    }

    public Message newMessage(String type) {
        // One object serves as connection and message, so the setters fill the static fields.
        return this;
    }

    /**
     * Keeps nothing itself; address and payload were stored by the setters.
     */
    public void send(Message message) {
    }

    public void close() {
    }

    public void setAddress(String to) {
        address = to;
    }

    public void setPayloadText(String text) {
        payload = text;
    }
}
