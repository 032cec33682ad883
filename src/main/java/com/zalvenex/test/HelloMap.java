/*
 * Builds a map screen when the MIDlet starts: it creates and initialises a map canvas, shows it,
 * and centres it on a fixed longitude and latitude. It then adds three sample places to the
 * canvas's place list and displays a two-point track with a hand-set coordinate segment. All of
 * this runs in startApp; pauseApp and destroyApp do nothing.
 */
package com.zalvenex.test;

import com.zalvenex.map.MapCanvas;
import com.zalvenex.map.OneLoc;
import com.zalvenex.map.Track;
import com.zalvenex.util.UtilMidp;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * <p>
 * Title: GoogleMap MIDlet
 * </p>
 * <p>
 * Description: A MIDlet that display the map using Google Maps Interface
 * </p>
 */
public class HelloMap extends MIDlet {
    MapCanvas m_map;

    Display m_display;

    public HelloMap() {
    }

    public void startApp() {
        UtilMidp.checkMIDP(this);
        m_map = new MapCanvas();
        m_map.init();
        m_display = Display.getDisplay(this);
        m_display.setCurrent(m_map);

        // Stays null if the resource cannot be loaded; the error is only printed, and the first
        // place then gets a null icon image.
        Image iconIma = null;
        try {
            iconIma = Image.createImage("/icon.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        m_map.gotoLonLat(UtilMidp.parseFloat("-122.416"), UtilMidp.parseFloat("37.802"), 4, false);

        OneLoc l = new OneLoc(UtilMidp.parseFloat("-122.406653"), UtilMidp.parseFloat("37.803"));

        OneLoc l2 = new OneLoc(UtilMidp.parseFloat("-122.416"), UtilMidp.parseFloat("37.802"));
        OneLoc l3 = new OneLoc(UtilMidp.parseFloat("-122.426"), UtilMidp.parseFloat("37.802"));

        l.iconImage = iconIma;
        l.m_type = 5;
        l.name = "Test";
        l.description = "This is a test!";
        m_map.m_listMyPlaces.addElement(l);
        m_map.m_listMyPlaces.addElement(l2);
        // The third place gets an icon URL instead of an image, unlike the first place.
        l3.iconName = "http://static.flickr.com/92/271375215_4d77466674_s.jpg";
        m_map.m_listMyPlaces.addElement(l3);
        Track t = Track.getTrack(m_display, "route");
        // Four slots are needed: indexes 0 and 2 take latitudes through yFromLat, and indexes 1
        // and 3 take longitudes through xFromLon.
        t.coordSeg = new int[4];
        t.addLoc(new OneLoc(UtilMidp.parseFloat("-122.426"), UtilMidp.parseFloat("37.802")));
        t.addLoc(new OneLoc(UtilMidp.parseFloat("-122.450"), UtilMidp.parseFloat("37.850")));
        t.coordSeg[1] = MapCanvas.xFromLon(UtilMidp.parseFloat("-122.450"));
        t.coordSeg[0] = MapCanvas.yFromLat(UtilMidp.parseFloat("37.802"));
        t.coordSeg[3] = MapCanvas.xFromLon(UtilMidp.parseFloat("-122.550"));
        t.coordSeg[2] = MapCanvas.yFromLat(UtilMidp.parseFloat("37.902"));

        // Runs after the places are added and after coordSeg is filled, so the track is shown with
        // its segment already set.
        m_map.displayTrack(t, true);

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
