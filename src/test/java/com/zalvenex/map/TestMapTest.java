/*
 * Fires TestMap's switch command and expects a new MapCanvas that shares the Track registered
 * under "Test". It also expects the hidden first canvas's loader to end, since hideNotify clears
 * m_loader.
 */
package com.zalvenex.map;

import static org.junit.Assert.*;

import org.junit.Test;

import com.zalvenex.Phone;

public class TestMapTest {

    @Test
    public void switchBuildsAFreshCanvasWithTheSameTrack() throws Exception {
        Phone.start("com.zalvenex.test.TestMap");
        final MapCanvas first = (MapCanvas) Phone.current();
        assertEquals(17, first.m_zoom);
        Phone.command("switch");
        Phone.until(() -> Phone.current() != first);
        MapCanvas second = (MapCanvas) Phone.current();
        assertSame(first.m_tracks.elementAt(0), second.m_tracks.elementAt(0));
        assertSame(Track.getTrack(Phone.display(), "Test"), second.m_tracks.elementAt(0));
        // the hidden canvas's loader has ended
        Phone.until(() -> first.m_loader == null);
    }
}
