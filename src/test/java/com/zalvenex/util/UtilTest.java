/*
 * Tests helpers in the util package: tokenizing, splitting, encoding, entity and tag handling, URL
 * parameters, placeholder replacement, labels, image scaling, debug text and alerts. Tests that
 * show alerts restore the previous screen afterwards.
 */
package com.zalvenex.util;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvenex.Phone;

public class UtilTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("com.zalvenex.test.TestMap");
    }

    @Test
    public void stringTokenizerSplitsAndTrims() {
        // Tokens are trimmed, two adjacent commas yield an empty token, and null follows the last
        // token.
        StringTokenizer t = new StringTokenizer(" a , b,,c ", ',');
        assertEquals("a", t.nextToken());
        assertEquals("b", t.nextToken());
        assertEquals("", t.nextToken());
        assertEquals("c", t.nextToken());
        assertNull(t.nextToken());
    }

    @Test
    public void explodeAndImplode() {
        // explode splits on '!' by default and keeps empty fields.
        assertArrayEquals(new String[] {"a", "", "b"}, UtilMidp.explode("a!!b"));
        assertArrayEquals(new String[] {"x", "y"}, UtilMidp.explode("x=y", '='));
        ChoiceGroup cg = new ChoiceGroup("", Choice.EXCLUSIVE, new String[] {"a", "b", "c", "d", "e", "f"}, null);
        // implode puts the given choice first, as in the expected string.
        assertEquals("c!a!b!d!e", UtilMidp.implode(cg, "c"));
    }

    @Test
    public void textHelpers() {
        // Hex digits are lower case, '/' is left as is, and é and € become their UTF-8 bytes.
        assertEquals("a%20b%26c%3a%3f%40%28%29/%25%2b%23%3d%c3%a9%e2%82%ac", UtilMidp.urlEncode("a b&c:?@()/%+#=\u00e9\u20ac"));
        assertEquals("<a & 'b'> \"c\"...", UtilMidp.decode_entities("&lt;a &amp; &#39;b&#39;&gt; &quot;c&quot;&hellip;"));
        // An entity without its semicolon is left unchanged.
        assertEquals("a &amp b", UtilMidp.decode_entities("a &amp b"));
        // checkString removes tags and decodes entities.
        assertEquals("bold & plain", UtilMidp.checkString("<b>bold</b> &amp; plain"));
        assertEquals("http://h/p.png", UtilMidp.getImgUrl("<p><img alt=\"\" src=\"http://h/p.png\"/></p>"));
        assertNull(UtilMidp.getImgUrl("no image"));
        // A key without '=' maps to "", and a repeated key keeps its last value.
        Hashtable p = UtilMidp.getUrlParams("http://h/p?a=1&b=x&flag&b=y");
        assertEquals("", p.get("flag"));
        assertEquals("1", p.get("a"));
        assertEquals("y", p.get("b"));
        // Only the first placeholder is replaced.
        assertEquals("a7b$", UtilMidp.strReplace("a$b$", "$", 7));
        assertEquals("aXb", UtilMidp.strReplace("a$b", "$", "X"));
        assertEquals("a1.5b", UtilMidp.strReplace("a$b", "$", 1.5f));
        assertEquals(-122.416f, UtilMidp.parseFloat("-122.416"), 0f);
    }

    @Test
    public void labelsFallBackToEnglish() {
        // French falls back to the English labels, and an unknown index yields an error label.
        Labels.setLang("fr");
        assertEquals("OK", Labels.getL(0));
        assertEquals("Menu", Labels.getL(2));
        assertEquals("Label error:3", Labels.getL(3));
    }

    @Test
    public void imagesAreDecodedAndScaled() throws Exception {
        Image src = UtilMidp.ImagecreateImage(getClass().getResourceAsStream("/icon.png"));
        assertEquals(16, src.getWidth());
        Image thumb = UtilMidp.getThumbnail(null, 0, 0, src, 8);
        assertEquals(8, thumb.getHeight());
        int[] a = new int[1];
        int[] b = new int[1];
        src.getRGB(a, 0, 1, 14, 6, 1, 1);
        // Pixel (14, 6) of the 16-pixel icon matches (7, 3) of the half-size thumbnail; alpha is
        // masked out of the comparison.
        thumb.getRGB(b, 0, 1, 7, 3, 1, 1);
        assertEquals(a[0] | 0xff000000, b[0] | 0xff000000);
        // When given a Graphics, getThumbnail returns null.
        assertNull(UtilMidp.getThumbnail(Image.createImage(8, 8).getGraphics(), 0, 0, src, 8));
    }

    @Test
    public void debugInfoAndAlerts() throws Exception {
        // addDebug text is dropped until setDebug(true), while addInfo is always kept.
        UtilMidp.addInfo("info;");
        UtilMidp.addDebug("hidden;");
        UtilMidp.setDebug(true);
        UtilMidp.addDebug("shown;");
        assertTrue(UtilMidp.debugInfo.toString().endsWith("info;shown;"));

        final Displayable before = Phone.current();
        UtilMidp.showException(new IllegalStateException("boom"));
        Phone.until(() -> Phone.current() instanceof Alert);
        Alert a = (Alert) Phone.current();
        assertEquals("java.lang.IllegalStateException: boom", a.getString());
        // A second MsgBox does not replace an Alert already on screen.
        UtilMidp.MsgBox("second", "not stacked", AlertType.INFO, 1000);
        Thread.sleep(200);
        assertSame(a, Phone.current());
        Phone.display().setCurrent(before);

        Gauge g = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        // MicroEmulator's Gauge leaves its preferred size at 0, where MIDP has -1 (unlocked), and its
        // Alert then refuses every indicator
        for (String name : new String[] {"prefWidth", "prefHeight"}) {
            Field f = Gauge.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(g, -1);
        }
        // The indicator is set once the Gauge's preferred size reads as unlocked.
        UtilMidp.setIndicator(a, g);
        assertSame(g, a.getIndicator());
        UtilMidp.updateGauge(g);
        // updateGauge leaves the value at INCREMENTAL_UPDATING.
        assertEquals(Gauge.INCREMENTAL_UPDATING, g.getValue());
    }
}
