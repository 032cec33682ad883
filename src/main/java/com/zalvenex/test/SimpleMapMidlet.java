package com.zalvenex.test;

import com.zalvenex.map.MapCanvas;
import com.zalvenex.map.MapListener;
import com.zalvenex.map.OneLoc;
import com.zalvenex.map.oneGPSPos;
import com.zalvenex.util.UtilMidp;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * All setup happens in the constructor. startApp can run again after pauseApp, and each run only
 * makes the canvas current, so the places are not added twice.
 */
public class SimpleMapMidlet
    extends MIDlet
    implements MapListener
{


    // Current Google Map instance
    MapCanvas m_map;

    /**
     * Resolved once during construction, before the constructor body runs.
     */
    Display m_display = Display.getDisplay(this);

    public SimpleMapMidlet()
    {
        super();
        // required to check that it is midp
        UtilMidp.checkMIDP(this);

        // map canvas creation
        m_map = new MapCanvas();

        // required to init its internals
        m_map.init();
        m_map.setListener(this);

        // icons creation.
        Image iconIma = null;
        try
        {
            iconIma = Image.createImage("/icon.png"); // creation of the mark
            // type icon.
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // set the map center to this location.
        m_map.gotoLonLat(-122.406654F, 37.803F, 4, false);

        // Creation of the 3 locations.
        OneLoc l = new OneLoc(-122.4F, 37.8F);
        // l2 and l3 share a latitude and lie 0.01 degrees of longitude apart.
        OneLoc l2 = new OneLoc(-122.416F, 37.802F);
        OneLoc l3 = new OneLoc(-122.426F, 37.802F);

        l.iconImage = iconIma; // Set the icon "mark".
        l.m_type = 5; // type mark.
        l.name = "Test"; // the title.
        l.description = "This is a test!";

        // Add the locations to the list of places shown on the map.
        m_map.m_listMyPlaces.addElement(l);

        m_map.m_listMyPlaces.addElement(l2);

        l3.iconName = "http://static.flickr.com/92/271375215_4d77466674_s.jpg";
        m_map.m_listMyPlaces.addElement(l3);

    }
    
    /**
     * Wraps a GPS fix and passes it to the map. isValid is set after construction and copied as
     * given, so fixes marked invalid still reach setLoc.
     */
    public void found(double inlon, double inlat, double alt, double dir, double speed,
            long stamp, boolean isValid)
{
    oneGPSPos pos = new oneGPSPos(inlon, inlat, alt, dir, speed, stamp);
    pos.isValid = isValid;
    m_map.setLoc(pos);
}


    /**
     * Callback function fired when the user selects a location.
     * 
     * @param c
     *            the map canvas
     * @param theLoc
     *            the selected location
     * @return always false
     */
    public boolean oneLocationSelected(MapCanvas c, OneLoc theLoc)
    {
        System.out.println("c:" + c + " loc:" + theLoc);
        return false;
    }

    /**
     * Only shows the canvas that the constructor prepared.
     */
    protected void startApp() throws MIDletStateChangeException
    {
        m_display.setCurrent(this.m_map);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean arg0) throws MIDletStateChangeException
    {
    }

}
