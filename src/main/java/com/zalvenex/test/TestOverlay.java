/*
 * Shows a map canvas in proxy mode whose tiles come from a custom overlay. The overlay builds each
 * tile's URL from the tile's x, y and z, and returns a transparent image URL for rows outside the
 * grid.
 */
package com.zalvenex.test;

import com.zalvenex.map.MapCanvas;
import com.zalvenex.map.MapCustomOverlay;
import com.zalvenex.util.UtilMidp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TestOverlay extends MIDlet 
{
    MapCanvas m_map;

    public TestOverlay()
    {
    
    
    }

    public void startApp()
    {
        UtilMidp.checkMIDP(this);

        // map canvase creation
        m_map = new MapCanvas();
    //  set the map to proxy mode
        m_map.setModeProxy(true);
        m_map.setOverlay(new NewOverlay());
        Display d = Display.getDisplay(this);
        d.setCurrent(m_map);
        
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }
    
    class NewOverlay implements MapCustomOverlay
    {

        public String getTileURL(int x, int y, int z, int sizeSq, boolean isSat)
        {
            // ya is the number of tiles per side at this level, 2^(17-z). For z = 15 that is 4, so
            // valid y runs from 0 to 3.
            int ya = 1 << (17-z);
            if ( y < 0 || y > ya-1)
                return "http://www.google.com/mapfiles/transparent.gif";
            // x and y are taken modulo ya, so with ya = 4 an x of 5 requests column 1. The zoom
            // parameter sent is 17 - z.
            return  "http://mt1.google.cn/googlechina/maptile?v=cn1&hl=zh-CN&s=Galileo&x="+(x % (ya) )+"&y="+(y % (ya) )+"&zoom="+(17 -z);
        }

        public boolean isTransparent()
        {
            return false;
        }

        public String getName()
        {
            return "TestOverlay";
        }
        
    } 

}
