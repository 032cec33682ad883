package com.zalvenex.map;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.zalvenex.Phone;

public class TestOverlayTest {

    @Test
    public void overlayTilesComeThroughTheImageService() throws Exception {
        Phone.start("com.zalvenex.test.TestOverlay");
        final MapCanvas map = (MapCanvas) Phone.current();
        // Overlay URL of the single tile at canvas zoom 17; it carries zoom=0.
        final String url = "http://mt1.google.cn/googlechina/maptile?v=cn1&hl=zh-CN&s=Galileo&x=0&y=0&zoom=0";
        Phone.until(() -> map.m_tiles.get(url) instanceof Image);
        assertEquals(256, ((Image) map.m_tiles.get(url)).getWidth());
        // an opaque overlay replaces the map's own tiles
        assertNull(map.m_tiles.get(map.getTileURL(0, 0, false)));

        // at zoom 15 the four tiles around the centre are the overlay's own (x, y)
        Phone.key('1');
        // Two presses take the canvas from 17 to 15, which the overlay's URL writes as zoom 2.
        Phone.key('1');
        Phone.until(() -> map.m_tiles.get(url.replace("x=0&y=0&zoom=0", "x=2&y=2&zoom=2")) instanceof Image);
        assertTrue(map.m_tiles.get(url.replace("x=0&y=0&zoom=0", "x=1&y=1&zoom=2")) instanceof Image);
    }
}
