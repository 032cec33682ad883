package com.zalvenex.map;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * A named polyline of places. coordSeg holds the zoom-0 pixels in (y, x) pairs, two ints a place.
 */
public class Track
{
	/**
	 * One registry, keyed by name, shared by every canvas; getTrack adds on first use.
	 */
	static Hashtable m_tracks = new Hashtable();
	Display m_display;
	Vector m_locs = new Vector();
	public int[] coordSeg = new int[0];

	Track(Display d)
	{
		m_display = d;
	}

	/**
	 * The track registered under that name, created empty on first use.
	 */
	public static Track getTrack(Display d, String name)
	{
		Track t = (Track)m_tracks.get(name);
		if (t == null)
		{
			t = new Track(d);
			m_tracks.put(name, t);
		}
		return t;
	}

	public void addLoc(OneLoc l)
	{
		m_locs.addElement(l);
		// CoordSeg is rebuilt whole on each add and assigned once filled, so paint reads either
		// the old array or the complete new one.
		int[] seg = new int[m_locs.size() * 2];
		for (int i = 0; i < m_locs.size(); i++)
		{
			OneLoc cur = (OneLoc)m_locs.elementAt(i);
			seg[2 * i] = MapCanvas.yFromLat(cur.m_lat);
			seg[2 * i + 1] = MapCanvas.xFromLon(cur.m_lon);
		}
		coordSeg = seg;
		// the current screen shows the change
		if (m_display != null && m_display.getCurrent() instanceof Canvas)
		{
			((Canvas)m_display.getCurrent()).repaint();
		}
	}
}
