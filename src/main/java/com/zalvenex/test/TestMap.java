/*
 * Shows a map canvas with the track named "Test" and a "switch" command. Each press of that
 * command builds a fresh canvas and track, makes it current and replaces the old one. m_display
 * must be set before newCanvas runs, because newCanvas uses it both to get the track and to show
 * the canvas.
 */
package com.zalvenex.test;

import com.zalvenex.map.MapCanvas;
import com.zalvenex.map.Track;
import com.zalvenex.util.UtilMidp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TestMap extends MIDlet implements CommandListener
{

     MapCanvas m_map;
     Display m_display;

    public TestMap ()
    {

    }

    public void newCanvas()
    {
        m_map = new MapCanvas();
        Track routeTrack = Track.getTrack(m_display,"Test");
        m_display.setCurrent(m_map);
        m_map.displayTrack(routeTrack, true);
        m_map.addCommand(new Command ("switch",Command.OK,1));
        m_map.setCommandListener(this);

    }


    public void startApp()
    {
        // Must come before newCanvas, which reads m_display.
        m_display = Display.getDisplay(this);
        
        UtilMidp.checkMIDP(this);

        newCanvas();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
                

    }

    public void commandAction(Command command, Displayable displayable)
    {
        newCanvas();
    }

}
