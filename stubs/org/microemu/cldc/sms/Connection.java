/*
 * Stand-in for the phone's SMS service (JSR 120), which this machine lacks. MicroEmulator opens
 * "sms://<number>" through this class; each message sent is printed and kept in SENT as
 * "<number>: <text>", where a person and a test can read it.
 */
package org.microemu.cldc.sms;

import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    public static final Vector SENT = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /**
     * Every type gives a text message here, unlike JSR 120, which gives a binary message for
     * "binary" and throws on unknown types.
     */
    public Message newMessage(String type, String to) {
        Text t = new Text();
        t.address = to;
        return t;
    }

    public void send(Message msg) {
        String number = msg.getAddress().substring("sms://".length());
        String line = number + ": " + ((TextMessage) msg).getPayloadText();
        SENT.addElement(line);
        System.out.println("SMS sent to " + line);
    }

    /**
     * Always 1 here; JSR 120 counts the segments the payload needs.
     */
    public int numberOfSegments(Message msg) {
        return 1;
    }

    public Message receive() {
        throw new UnsupportedOperationException("the SMS stand-in only sends");
    }

    public void setMessageListener(MessageListener l) {
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String address;
        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String a) {
            address = a;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String t) {
            text = t;
        }
    }
}
