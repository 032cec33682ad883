/*
 * A form that asks for a phone number and a sender name, then sends a recommendation by SMS. The
 * constructor records the current screen and shows itself. OK copies the trimmed fields and sends
 * on a new thread; both OK and Cancel return at once to the recorded screen.
 */
package com.zalvenex.util;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SendRecommendation
    extends Form
    implements CommandListener, Runnable
{
    Display m_display;
    Displayable m_nextToDisplay;
    TextField m_phone;
    TextField m_name;
    int m_id;
    public String m_nameS = null;

    public String m_phoneS = null;
    String m_url = null;
    Command m_cancel = new Command("Cancel", Command.CANCEL, 1);

    Command m_ok = new Command("OK", Command.OK, 1);

    
    public SendRecommendation(Display d, String nickName, String inUrl, int id)
    {
        super("Recommend to a Friend");
        m_display = d;
        m_id = id;
        m_url = inUrl;
        // Must be read before setCurrent(this) below, or the form would record itself as the
        // screen to return to.
        m_nextToDisplay = m_display.getCurrent();
        append("If you like this program, inform your friends. Put their phone number.");
        // Takes at most 12 characters, in phone-number input mode.
        m_phone = new TextField("Tel:", null, 12, TextField.PHONENUMBER);
        m_name = new TextField("From:", nickName, 30, TextField.ANY);
        append(m_phone);
        append(m_name);
        append("(this field can be left empty)");
        addCommand(m_cancel);
        addCommand(m_ok);
        setCommandListener(this);
        m_display.setCurrent(this);

    }
    
    private void sendSms(String phone, String from, String url, int id)
    {
        try
        {
            // An empty phone field gives an address that is only the scheme.
            String adr = "sms://" + phone;
            
            MessageConnection mcx = (MessageConnection) Connector.open(adr);
            TextMessage tm = (TextMessage) mcx.newMessage(MessageConnection.TEXT_MESSAGE);
            // url and id are joined with no separator, so a url ending in "id=" with id 42 ends in
            // "id=42".
            tm.setPayloadText("Your friend " + from + " love this GoogleMap interface for mobile phone, " +
              "and would like to download it at: " + url + id);
            mcx.send(tm);
            mcx.close();
        }
        catch (InterruptedIOException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (c == m_ok)
        {
            // Read on the UI thread before the sender thread starts, so run uses the values from
            // the moment OK was pressed.
            m_phoneS = m_phone.getString().trim();
            m_nameS = m_name.getString().trim();
            Thread t = new Thread(this);
            t.start();

        }
        
        // Runs for every command, so Cancel and OK both leave the form without waiting for the
        // send.
        m_display.setCurrent(m_nextToDisplay);
    }

    
    public void run()
    {
        sendSms(m_phoneS,m_nameS,m_url,m_id);
    }
}
