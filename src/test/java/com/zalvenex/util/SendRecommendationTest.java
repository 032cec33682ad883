/*
 * Opens SendRecommendation over TestMap, types a padded number and presses OK. It expects the
 * previous screen back and one message in the emulator's SMS log. The message is the trimmed
 * number, then the text, with the id 42 appended to the download URL.
 */
package com.zalvenex.util;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.zalvenex.Phone;

public class SendRecommendationTest {

    @Test
    public void okSendsTheSmsAndReturnsToThePreviousScreen() throws Exception {
        Phone.start("com.zalvenex.test.TestMap");
        final Displayable before = Phone.current();
        SendRecommendation form = new SendRecommendation(Phone.display(), "Bob", "http://dl.example/get?id=", 42);
        Phone.until(() -> Phone.current() instanceof SendRecommendation);
        form.m_phone.setString(" 5551234 ");
        Phone.command("OK");
        Phone.until(() -> Phone.current() == before && Connection.SENT.size() == 1);
        assertEquals("5551234: Your friend Bob love this GoogleMap interface for mobile phone, "
                + "and would like to download it at: http://dl.example/get?id=42", Connection.SENT.elementAt(0));
    }
}
