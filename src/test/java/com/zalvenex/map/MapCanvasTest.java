/*
 * Tests MapCanvas against the running HelloMap MIDlet and against canvases built directly.
 * Canvases built here are never shown, so no loader starts and painted() leaves every tile and
 * icon request queued in m_missing, where the asserts read it. Expected coordinates come from the
 * same static conversions, so the tests check how paint, keys, select and Track use them, rather
 * than exact pixels, except in the Mercator test.
 */
package com.zalvenex.map;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.zalvenex.Phone;

public class MapCanvasTest {

    MapCanvas m_hello;

    @Before
    public void startHelloMap() throws Exception {
        // Phone.start launches a MIDlet only once per JVM; later calls just wait for the current
        // screen.
        Phone.start("com.zalvenex.test.HelloMap");
        Phone.until(() -> Phone.current() instanceof MapCanvas);
        m_hello = (MapCanvas) Phone.current();
    }

    /** A canvas not shown, painted once: its tile and icon requests wait in m_missing. */
    static MapCanvas painted(MapCanvas map) {
        map.paint(Image.createImage(176, 176).getGraphics());
        return map;
    }

    @Test
    public void helloMapShowsItsPlacesRouteAndFetchedIcon() throws Exception {
        // HelloMap sets up three places, zoom 4, and a two-place route stored as (y, x) pairs.
        assertEquals(3, m_hello.m_listMyPlaces.size());
        assertEquals(4, m_hello.m_zoom);
        int[] seg = ((Track) m_hello.m_tracks.elementAt(0)).coordSeg;
        assertArrayEquals(new int[] {MapCanvas.yFromLat(37.802f), MapCanvas.xFromLon(-122.45f),
                MapCanvas.yFromLat(37.902f), MapCanvas.xFromLon(-122.55f)}, seg);
        final String icon = "http://static.flickr.com/92/271375215_4d77466674_s.jpg";
        // The shown canvas's loader must fetch both the icon and a map tile for these waits to
        // pass.
        Phone.until(() -> m_hello.m_tiles.get(icon) instanceof Image);
        Phone.until(() -> m_hello.m_tiles.get(m_hello.getTileURL(1310, 3165, false)) instanceof Image);
    }

    @Test
    public void coordinatesAreMercatorPixelsAtZoom0() {
        // The endpoints and the equator are exact powers of two, and a latitude is checked within
        // 2 pixels of the standard Mercator formula and of its mirror south of the equator.
        assertEquals(0, MapCanvas.xFromLon(-180f));
        assertEquals(1 << 24, MapCanvas.xFromLon(0f));
        assertEquals(1 << 24, MapCanvas.yFromLat(0f));
        double lat = Math.toRadians(37.802);
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << 25);
        assertEquals(y, MapCanvas.yFromLat(37.802f), 2);
        assertEquals((1 << 25) - MapCanvas.yFromLat(37.802f), MapCanvas.yFromLat(-37.802f), 2);
    }

    @Test
    public void tileUrlsFollowModeAndOverlay() {
        MapCanvas map = new MapCanvas();
        // A fresh canvas at zoom 17 covers one cell, so the world tile (0, 0) is queued first.
        assertEquals("http://tiles.example/map?x=0&y=0&zoom=17", painted(map).m_missing.elementAt(0));
        map = new MapCanvas();
        // At zoom 16 the centre pixel 2^24 >> 16 = 256 lies on a tile edge, so columns and rows 0
        // and 1 are queued, including (1, 1).
        map.gotoLonLat(0f, 0f, 16, true);
        assertTrue(painted(map).m_missing.contains("http://tiles.example/sat?x=1&y=1&zoom=16"));

        final boolean[] transparent = {true};
        MapCustomOverlay overlay = new MapCustomOverlay() {
            public String getTileURL(int x, int y, int z, int sizeSq, boolean isSat) {
                return "http://o.example/t?x=" + x + "&y=" + y + "&zoom=" + z + "&s=" + sizeSq;
            }
            public boolean isTransparent() {
                return transparent[0];
            }
            public String getName() {
                return "O";
            }
        };
        map = new MapCanvas();
        map.setOverlay(overlay);
        painted(map);
        // A transparent overlay adds its own tile after the map's, giving two URLs, with the size
        // 256 passed on.
        assertEquals(2, map.m_missing.size());
        assertEquals("http://o.example/t?x=0&y=0&zoom=17&s=256", map.m_missing.elementAt(1));
        transparent[0] = false;
        map = new MapCanvas();
        map.setOverlay(overlay);
        // An opaque overlay leaves only its own tile.
        assertEquals(1, painted(map).m_missing.size());
    }

    @Test
    public void keysPanAndZoomAroundTheCentre() {
        MapCanvas map = new MapCanvas();
        map.gotoLonLat(0f, 0f, 1, false);
        map.keyPressed(map.getKeyCode(Canvas.RIGHT));
        // The pan is 176 / 4 = 44 screen pixels, shifted left once at zoom 1.
        assertEquals((1 << 24) + (176 / 4 << 1), map.m_x);
        map.keyPressed(map.getKeyCode(Canvas.UP));
        assertEquals((1 << 24) - (map.getHeight() / 4 << 1), map.m_y);
        // The first press goes from 1 to 0; the second stays at 0.
        map.keyPressed(Canvas.KEY_NUM1);
        map.keyPressed(Canvas.KEY_NUM1);
        assertEquals(0, map.m_zoom);
        map.gotoLonLat(0f, 0f, 17, false);
        // Zoom 17 is the upper bound, and zooming leaves the centre alone.
        map.keyPressed(Canvas.KEY_NUM3);
        assertEquals(17, map.m_zoom);
        assertEquals(1 << 24, map.m_x);
    }

    @Test
    public void fireSelectsThePlaceNearestTheCentre() throws Exception {
        MapCanvas map = new MapCanvas();
        // At zoom 4, one degree of longitude is about 5825 pixels, so the place at 1.0 is off
        // screen and 2.001 beats 2.003.
        map.gotoLonLat(2f, 2f, 4, false);
        OneLoc near = new OneLoc(2.001f, 2f);
        near.name = "near";
        near.description = "the nearest";
        map.m_listMyPlaces.addElement(new OneLoc(2.003f, 2f));
        map.m_listMyPlaces.addElement(near);
        map.m_listMyPlaces.addElement(new OneLoc(1.0f, 2f));
        final OneLoc[] told = new OneLoc[1];
        map.setListener((c, loc) -> {
            told[0] = loc;
            return true;
        });
        // The listener returns true, so no Alert appears and HelloMap stays current.
        map.keyPressed(map.getKeyCode(Canvas.FIRE));
        assertSame(near, told[0]);
        assertSame(m_hello, Phone.current());

        map.setListener(null);
        map.keyPressed(map.getKeyCode(Canvas.FIRE));
        // With no listener, the place's description is shown; HelloMap is then restored for the
        // following tests.
        Phone.until(() -> Phone.current() instanceof Alert);
        assertEquals("the nearest", ((Alert) Phone.current()).getString());
        Phone.display().setCurrent(m_hello);
    }

    @Test
    public void tracksAreKeptByNameAndRebuiltOnAdd() {
        // The registry is static, so the same name returns the same Track across calls.
        Track t = Track.getTrack(Phone.display(), "rebuilt");
        assertSame(t, Track.getTrack(Phone.display(), "rebuilt"));
        assertNotSame(t, Track.getTrack(Phone.display(), "other"));
        assertEquals(0, t.coordSeg.length);
        // Each add rebuilds coordSeg from all the places in order.
        t.addLoc(new OneLoc(10f, 20f));
        t.addLoc(new OneLoc(-30f, -40f));
        assertArrayEquals(new int[] {MapCanvas.yFromLat(20f), MapCanvas.xFromLon(10f),
                MapCanvas.yFromLat(-40f), MapCanvas.xFromLon(-30f)}, t.coordSeg);
    }
}
