/*
 * Drives SimpleMapMidlet through the emulator. The first test fires on its map and expects both
 * the MIDlet's printed callback and the Alert that appears because the callback returned false.
 * The second calls found directly and reads the private map: a valid fix moves the centre, while
 * an invalid one only replaces the stored position.
 */
package com.zalvenex.map;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.zalvenex.Phone;
import com.zalvenex.test.SimpleMapMidlet;

public class SimpleMapMidletTest {

    @Test
    public void fireSelectsTheNearestPlaceAndShowsItsDetails() throws Exception {
        Phone.start("com.zalvenex.test.SimpleMapMidlet");
        assertEquals(3, ((MapCanvas) Phone.current()).m_listMyPlaces.size());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured only until the Alert appears, then restored.
        System.setOut(new PrintStream(printed, true));
        Phone.action(Canvas.FIRE);
        Phone.until(() -> Phone.current() instanceof Alert);
        System.setOut(out);
        // the MIDlet's callback ran, then returned false
        assertTrue(printed.toString().contains(" loc:com.zalvenex.map.OneLoc@"));
        assertEquals("Test", ((Alert) Phone.current()).getTitle());
        assertEquals("This is a test!", ((Alert) Phone.current()).getString());
    }

    @Test
    public void gpsFixesReachTheMap() throws Exception {
        SimpleMapMidlet midlet = (SimpleMapMidlet) Phone.start("com.zalvenex.test.SimpleMapMidlet");
        // m_map is read through reflection because the MIDlet does not expose it.
        Field f = SimpleMapMidlet.class.getDeclaredField("m_map");
        f.setAccessible(true);
        MapCanvas map = (MapCanvas) f.get(midlet);
        midlet.found(-122.4786, 37.8199, 0, 0, 0, 1L, true);
        assertEquals(MapCanvas.xFromLon(-122.4786f), map.m_x);
        assertEquals(MapCanvas.yFromLat(37.8199f), map.m_y);

        // The invalid fix is stored, but m_x keeps the first fix's value.
        midlet.found(-122.2711, 37.8044, 0, 0, 0, 2L, false);
        assertFalse(map.m_pos.isValid);
        assertEquals(-122.2711, map.m_pos.lon, 1e-9);
        assertEquals(MapCanvas.xFromLon(-122.4786f), map.m_x);
    }
}
